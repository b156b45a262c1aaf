package mifx.miui.v5.app;

import android.app.Activity;

/**
 * The bar ActionBarActivity.getMiuiActionBar hands out.
 */
public abstract class MiuiActionBar extends ActionBar {
    protected MiuiActionBar(Activity activity) {
        super(activity);
    }
}
