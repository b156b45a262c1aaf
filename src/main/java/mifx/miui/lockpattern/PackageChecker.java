/*
 * Tells whether the app calling in over Binder is on an allowed list, by matching every package
 * that shares the caller's uid against each list entry.
 */
package mifx.miui.lockpattern;

import android.content.Context;
import android.os.Binder;

public class PackageChecker {


    public static boolean isCallerInList(Context context, String[] whiteList) {
        assert whiteList != null;
        boolean match = false;
        int uid = Binder.getCallingUid();
        // A uid with no packages gives null here, and the method then returns false.
        String[] result = context.getPackageManager().getPackagesForUid(uid);
        if (result != null) {
            for (String pkg : result) {
                for (String pkgTag : whiteList) {
                    match = pkg.equals(pkgTag);
                    if (match) {
                        return true;
                    }
                }
            }
        }
        return match;
    }
}
