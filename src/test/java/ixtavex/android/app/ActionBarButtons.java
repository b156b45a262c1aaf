package ixtavex.android.app;

import android.view.View;
import android.view.ViewGroup;

import com.android.internal.view.menu.ActionMenuItemView;

/**
 * Finds a button of the action bar (or of an action mode's bar) by its title, or null.
 */
public class ActionBarButtons {
    public static ActionMenuItemView find(View view, String title) {
        if (view instanceof ActionMenuItemView && title.equals(((ActionMenuItemView) view).getText().toString())) {
            return (ActionMenuItemView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ActionMenuItemView found = find(((ViewGroup) view).getChildAt(i), title);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
