package app.util;

import android.content.Context;
import android.content.Intent;

public class IntentUtil {

    /**
     *  Restrict the intent to this app's own package.
     */
    public static Intent processPackageScope(Context context, Intent intent) {
            // Modifies and returns the same Intent instance.
            intent.setPackage(context.getPackageName());
        return intent;
    }
}
