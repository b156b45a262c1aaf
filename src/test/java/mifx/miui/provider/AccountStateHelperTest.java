package mifx.miui.provider;

import static org.junit.Assert.assertEquals;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.database.Cursor;
import android.net.Uri;

import com.miui.mmslite.cloudservice.push.MicloudPushProviderImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AccountStateHelperTest {
    @Test
    public void watermarkListRowsOnlyForAnActivatedXiaomiAccount() {
        MicloudPushProviderImpl provider = Robolectric.setupContentProvider(MicloudPushProviderImpl.class,
                "com.selterix.cloudservice");
        Uri uri = Uri.parse("content://com.selterix.cloudservice/watermark_list");
        assertEquals(0, provider.query(uri, AccountStateHelper.PROJECTION, null, null, null).getCount());

        AccountManager am = AccountManager.get(RuntimeEnvironment.getApplication());
        Account account = new Account("42", "com.xiaomi");
        am.addAccountExplicitly(account, null, null);
        am.setUserData(account, "extra_account_activated", "true");
        Cursor cursor = provider.query(uri, AccountStateHelper.PROJECTION, null, null, null);
        assertEquals(3, cursor.getCount());
        cursor.moveToFirst();
        assertEquals("micloud.contact.sync", cursor.getString(0));
        assertEquals(0L, cursor.getLong(1));
        assertEquals("p", cursor.getString(2));
    }
}
