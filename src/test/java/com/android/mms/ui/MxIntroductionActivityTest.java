package com.android.mms.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.miui.mmslite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MxIntroductionActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void makesTheShortcutAndStartsOnlyAfterTheAgreementThenTheLauncherOpensTheMainScreen() {
        MxIntroductionActivity intro = Robolectric.buildActivity(MxIntroductionActivity.class).setup().get();
        Intent shortcut = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(MxLauncherActivity.class.getName(), ((Intent) shortcut
                .getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT)).getComponent().getClassName());
        assertFalse(intro.mButton.isEnabled());
        intro.findViewById(R.id.mx_tips_checkbox).performClick();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
                .setSimState(TelephonyManager.SIM_STATE_READY);
        intro.mButton.performClick();
        assertEquals(SmsImportActivity.class.getName(),
                shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        assertTrue(intro.isFinishing());

        MxLauncherActivity launcher = Robolectric.buildActivity(MxLauncherActivity.class).setup().get();
        assertEquals(MmsTabActivity.class.getName(),
                shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
    }
}
