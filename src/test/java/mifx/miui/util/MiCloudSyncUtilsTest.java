package mifx.miui.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.content.ContentResolver;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

@RunWith(RobolectricTestRunner.class)
public class MiCloudSyncUtilsTest {
    private static final String SMS = "com.xiaomi.mms.providers.SmsProvider";

    @Test
    public void simSyncSwitchIsKeptPerSlotAndSyncRequestsAreManual() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Account account = new Account("42", "com.xiaomi");
        assertTrue(MiCloudSyncUtils.isSyncProvider(SMS));
        assertFalse(MiCloudSyncUtils.isSyncProvider("com.android.contacts"));

        MiCloudSyncUtils.setSyncForSim(resolver, 1, account, SMS, true);
        assertTrue(MiCloudSyncUtils.getSyncForSim(resolver, 1, account, SMS));
        assertFalse(MiCloudSyncUtils.getSyncForSim(resolver, 0, account, SMS));

        MiCloudSyncUtils.requestOrCancelSync(account, SMS, true);
        Bundle extras = ShadowContentResolver.getStatus(account, SMS).syncExtras;
        assertEquals(true, extras.getBoolean(ContentResolver.SYNC_EXTRAS_MANUAL));
    }
}
