/*
 * Reports activation as always available and never disabled, and stores an activation flag in a
 * private shared-preferences file named "activate".
 */
package selterix.activation;

import android.content.Context;
import android.content.SharedPreferences;

public class ActivationHelper {

    public static boolean isAvailable(Context context) {
        return true;
    }

    public static boolean isDisabled() {
        return false;
    }

    /** 设置应用的激活状态 */
    public static void setActivated(Context context, boolean activated) {
        SharedPreferences preferences = context.getSharedPreferences("activate", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        // commit() writes synchronously, so the flag is persisted before this method returns.
        preferences.edit().putBoolean("selterix_activated", activated).commit();
    }
}
