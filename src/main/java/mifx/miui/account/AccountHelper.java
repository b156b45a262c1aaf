/*
 * Returns the account of the queried type only when its activation flag is set, and fixes a
 * database version number by SDK level when the class loads.
 */
package mifx.miui.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Build;

public class AccountHelper {

    public static final int DATABASE_VERSION;

    public static Account findXiaomiAccount(Context context) {
        AccountManager accountManager = AccountManager.get(context);
        Account accounts[] = accountManager.getAccountsByType("com.xiaomi");
        boolean activated = false;
        // Only the first account is checked; Boolean.parseBoolean gives false for a missing flag
        // value, so the method then returns null.
        if (accounts.length > 0) {
            activated = Boolean.parseBoolean(accountManager.getUserData(accounts[0], "extra_account_activated"));
        }
        if (activated)
            return accounts[0];
        else
            return null;
    }

    static {
        int i;
        if (Build.VERSION.SDK_INT >= 18)
            i = 5;
        else
            i = 4;
        DATABASE_VERSION = i;
    }
}
