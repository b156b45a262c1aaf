package selterix.util;

import android.content.Context;

import mifx.miui.util.CommonUtils;

/**
 * Says whether the app may look for an upgrade now: only with a network to reach the upgrade
 * server.
 */
public class UpgradeChecker {
    private static UpgradeChecker sInstance;
    private final Context mContext;

    private UpgradeChecker(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized UpgradeChecker getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new UpgradeChecker(context);
        }
        return sInstance;
    }

    public boolean canCheckUpgrade() {
        return CommonUtils.isNetworkAvailable(mContext);
    }
}
