package mifx.miui.v5.app;

import android.app.Activity;

import com.android.internal.app.WindowDecorActionBar;

/**
 * The action bar of a v5 screen: the platform bar over the views of the window's decor.
 */
public abstract class ActionBar extends WindowDecorActionBar {
    protected ActionBar(Activity activity) {
        super(activity);
    }
}
