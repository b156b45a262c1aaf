package com.android.mms.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.xiaomi.mms.channel.common.prefs.ChannelPrefs;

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
}
