package com.xiaomi.mms.transaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.android.mms.transaction.MessagingNotification;
import com.miui.mmslite.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ExternalActivateMxReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Rule
    public final MxServerRule mx = new MxServerRule();

    private void activate(String phone, String userId) {
        app.sendBroadcast(new Intent("com.xiaomi.action.ACTIVATE_ALL_MI_SERVICES")
                .putExtra("extra_phone", phone).putExtra("extra_user_id", userId).putExtra("extra_sim_index", 0));
        shadowOf(Looper.getMainLooper()).idle();
        Robolectric.buildIntentService(MxActivateService.class, shadowOf(app).getNextStartedService())
                .create().handleIntent();
    }

    @Test
    public void anExternalActivationBindsTheSimsNumberOnTheMxServer() {
        activate("13800138000", "42");

        assertEquals("42", mx.get().bindings.get("13800138000"));
        assertTrue(MxActivateService.isSimActivated(0));
        assertFalse(MxActivateService.isSimActivated(1));
    }

    @Test
    public void aRefusedActivationIsShownAsAFailureNotice() {
        activate("", "42");

        Notification notice = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(MessagingNotification.MX_ACTIVATE_FAILED_NOTIFICATION_ID);
        assertEquals(app.getString(R.string.mx_activate_error_malformed_info),
                notice.extras.getString(Notification.EXTRA_TEXT));
        assertFalse(MxActivateService.isSimActivated(0));
    }
}
