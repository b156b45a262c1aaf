package ixtavex.android.app;

import android.content.Context;
import android.view.View;
import android.view.Window;

import com.android.internal.widget.ActionBarContainer;
import com.android.internal.widget.ActionBarOverlayLayout;
import com.android.internal.widget.ActionBarView;
import com.miui.mmslite.R;

import ixtavex.com.android.internal.app.ActionBarImpl;

/**
 * Joins the decor ActionBarActivity inflates to the platform action bar, which looks its views up
 * under the framework's own ids.
 */
class ActionBarHelper {

    /**
     * Called once the activity has found the bar views under the app's ids. The layout's root
     * lays the bars over the content in overlay mode, and below them otherwise.
     */
    static ActionBarImpl createActionBar(ActionBarActivity activity) {
        View decor = activity.getWindow().getDecorView();
        decor.findViewById(R.id.android_action_context_bar).setId(com.android.internal.R.id.action_context_bar);
        View split = decor.findViewById(R.id.android_split_action_bar);
        if (split != null) {
            split.setId(com.android.internal.R.id.split_action_bar);
        }
        ActionBarContainer container = (ActionBarContainer) decor.findViewById(R.id.android_action_bar_container);
        container.setId(com.android.internal.R.id.action_bar_container);
        // The container looks up the bar and the context bar when inflated, before they had
        // these ids.
        container.onFinishInflate();
        ActionBarOverlayLayout root = (ActionBarOverlayLayout) container.getParent();
        root.setId(com.android.internal.R.id.decor_content_parent);
        root.setOverlayMode(activity.hasFeature(Window.FEATURE_ACTION_BAR_OVERLAY));
        return new ActionBarImpl(activity);
    }

    static void setupActionBarView(Window window, ActionBarView actionBarView) {
        actionBarView.setId(com.android.internal.R.id.action_bar);
    }

    static int getActionBarLayoutResource(Context context) {
        return R.layout.v5_screen_action_bar;
    }

    /** The same layout: createActionBar puts it in overlay mode. */
    static int getOverlayActionBarLayoutResource(Context context) {
        return R.layout.v5_screen_action_bar;
    }
}
