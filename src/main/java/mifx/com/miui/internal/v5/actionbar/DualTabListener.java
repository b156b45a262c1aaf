/*
 * Fans each ActionBar tab callback out to the two listeners stored on the tab itself. The listener
 * keeps no state of its own and reads both targets from the tab on every call.
 */
package mifx.com.miui.internal.v5.actionbar;

import android.app.ActionBar;
import android.app.FragmentTransaction;

// Forwards every tab event to both listeners held by a CompositeTab.
final class DualTabListener
        implements ActionBar.TabListener {
    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
        // The cast throws ClassCastException for a tab that is not a CompositeTab. The primary
        // listener always runs before the secondary one, and a null listener is skipped.
        CompositeTab t = (CompositeTab) tab;
        if (t.primaryListener != null) t.primaryListener.onTabUnselected(tab, ft);
        if (t.secondaryListener != null) t.secondaryListener.onTabUnselected(tab, ft);
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        CompositeTab t = (CompositeTab) tab;
        if (t.primaryListener != null) t.primaryListener.onTabSelected(tab, ft);
        if (t.secondaryListener != null) t.secondaryListener.onTabSelected(tab, ft);
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
        CompositeTab t = (CompositeTab) tab;
        if (t.primaryListener != null) t.primaryListener.onTabReselected(tab, ft);
        if (t.secondaryListener != null) t.secondaryListener.onTabReselected(tab, ft);
    }
}
