package com.xiaomi.mms.transaction;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.Telephony;

import com.android.mms.transaction.HighPrivilegedSmsReceiver;
import com.android.mms.transaction.SmsReceiverService;
import com.xiaomi.mms.providers.SmsProviderContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephony;

@RunWith(RobolectricTestRunner.class)
public class SmsServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void asDefaultSmsAppTheBootRegistersTheKitKatReceiverThatStoresDeliveredSms() {
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(app.getPackageName());
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setClass(app, BootReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        Robolectric.buildService(SmsService.class, shadowOf(app).getNextStartedService()).create();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(app, HighPrivilegedSmsReceiver.class)));

        byte[] pdu = {0x00, 0x04, 0x0b, (byte) 0x81, 0x31, 0x08, 0x10, (byte) 0x83, 0x00, (byte) 0xf0, 0x00, 0x00,
                0x42, 0x10, 0x10, 0x00, 0x00, 0x00, 0x00, 0x05, (byte) 0xc8, 0x32, (byte) 0x9b, (byte) 0xfd, 0x06};
        app.sendOrderedBroadcast(new Intent(Telephony.Sms.Intents.SMS_DELIVER_ACTION)
                .putExtra("pdus", new Object[] {pdu}).putExtra("format", "3gpp"), null);
        shadowOf(Looper.getMainLooper()).idle();
        Robolectric.buildIntentService(SmsReceiverService.class, shadowOf(app).getNextStartedService())
                .create().handleIntent();

        Cursor c = app.getContentResolver().query(Uri.withAppendedPath(SmsProviderContract.CONTENT_URI, "inbox"),
                new String[] {"body"}, null, null, null);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals("Hello", c.getString(0));
        c.close();
    }
}
