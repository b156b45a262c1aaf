package com.miui.cloudservice.mms;

import android.accounts.Account;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FinanceSyncServiceTest {
    @Test
    public void theSystemFindsTheFinanceSyncAdapterAndItsSyncFinishesCleanly() throws Exception {
        SystemSync.run("com.xiaomi.mms.providers.FinanceProvider", new Account("42", "com.xiaomi"));
    }
}
