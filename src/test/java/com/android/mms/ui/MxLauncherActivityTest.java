package com.android.mms.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.miui.mmslite.R;
import com.xiaomi.mms.channel.common.prefs.ChannelPrefs;
import com.xiaomi.mms.utils.festival.FestivalStartInfo;
import com.xiaomi.mms.utils.festival.FestivalStartUtils;

import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MxLauncherActivityTest {
    private String launch() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        String launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(main, 0).get(0).activityInfo.name;
        assertEquals(MxLauncherActivity.class.getName(), launcher);
        Activity activity = Robolectric.buildActivity(MxLauncherActivity.class, main).setup().get();
        assertTrue(activity.isFinishing());
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void opensTheIntroductionOnFirstRunThenTheMainScreen() {
        assertEquals("com.android.mms.ui.MxIntroductionActivity", launch());
        ChannelPrefs.putBoolean(RuntimeEnvironment.getApplication(), "key_pref_has_show_enable", true);
        assertEquals("com.android.mms.ui.MmsTabActivity", launch());
    }

    @After
    public void forgetTheFestival() {
        FestivalStartUtils.clearCache();
    }

    @Test
    public void whileAFestivalRunsItsStartScreenShowsOnceAndEntersTheMainScreen() {
        ChannelPrefs.putBoolean(RuntimeEnvironment.getApplication(), "key_pref_has_show_enable", true);
        FestivalStartInfo festival = new FestivalStartInfo();
        festival.setName("Lantern Festival");
        festival.setStartTime(System.currentTimeMillis() - 3600000);
        festival.setEndTime(System.currentTimeMillis() + 3600000);
        FestivalStartUtils.saveStartInfos(Collections.singletonList(festival));
        FestivalStartUtils.clearCache();

        assertEquals(FestivalMessageActivity.class.getName(), launch());
        Activity start = Robolectric.buildActivity(FestivalMessageActivity.class).setup().get();
        start.findViewById(R.id.enter_btn).performClick();
        assertEquals("com.android.mms.ui.MmsTabActivity", shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        assertEquals("com.android.mms.ui.MmsTabActivity", launch());
    }
}
