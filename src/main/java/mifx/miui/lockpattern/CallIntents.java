/*
 * Builds the intent that places a call to a number. On older platforms it is pinned to the phone
 * package, and it is sent to the SIM picker screen when two SIM cards are present.
 */
package mifx.miui.lockpattern;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.android.contacts.ContactsUtils;
import com.android.contacts.activities.MiuiCallSimPickerActivity;
import com.android.contacts.msim.MSimCardUtils;

import mifx.miui.util.CommonUtils;

public class CallIntents {
    
    /**
     * Restricts the intent to one package and returns the same intent; a null intent is returned
     * as null.
     */
    public static Intent setPackageName(Context context, Intent intent, String pkgName) {
        if (intent != null) {
            intent.setPackage(pkgName);
        }
        return intent;
    }

    public static Intent createCallIntent(Context context, String number) {
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
        if (!CommonUtils.isLollipopOrLater()) {
            setPackageName(context, intent, "com.android.phone");
        }
        if (ContactsUtils.supportDualSimCards() && MSimCardUtils.getInstance().hasDualSimCards()) {
            // setClass gives the intent an explicit component, so the SIM picker activity receives
            // it whatever package was set above.
            intent.setClass(context, MiuiCallSimPickerActivity.class);
        }
        return intent;
    }
}
