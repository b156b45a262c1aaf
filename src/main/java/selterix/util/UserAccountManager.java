package selterix.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import com.xiaomi.accountsdk.account.data.ExtendedAuthToken;
import com.xiaomi.mms.transaction.MiuiAccount;
import com.xiaomi.mmslite.xmsf.account.ActivateService;
import com.xiaomi.mmslite.xmsf.account.ActivationInfo;
import com.xiaomi.mmslite.xmsf.account.cloud.PrefStore;

import java.util.List;

import mifx.miui.account.AccountHelper;

/**
 * The accounts the app signs in with: the phone's activated Xiaomi account, and the SIM account
 * that SIM activation saved.
 */
public class UserAccountManager {
    private final Context mContext;

    private UserAccountManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public static UserAccountManager getInstance(Context context) {
        return new UserAccountManager(context);
    }

    /**
     * The Xiaomi user id, or null without an activated account.
     */
    public String getUuid() {
        Account account = AccountHelper.findXiaomiAccount(mContext);
        return account == null ? null : account.name;
    }

    /**
     * The Xiaomi account with its pass token, or null without an activated account.
     */
    public MiuiAccount getMiuiAccount() {
        Account account = AccountHelper.findXiaomiAccount(mContext);
        if (account == null) {
            return null;
        }
        String password = AccountManager.get(mContext).getPassword(account);
        ExtendedAuthToken token = ExtendedAuthToken.parse(password);
        return new MiuiAccount(account.name, token != null ? token.authToken : password);
    }

    /**
     * The first activated SIM's account, or null when no SIM is activated.
     */
    public ActivationInfo getActivationInfo() {
        String saved = PrefStore.getString(mContext, "pref_activate_info");
        List<ActivationInfo> infos = saved == null ? null : ActivateService.parseActivateInfos(saved);
        return infos == null || infos.isEmpty() ? null : infos.get(0);
    }
}
