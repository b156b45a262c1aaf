/*
 * Per-tab record for FragmentTabAdapter: the tab, the fragment class and arguments for its page, a
 * tag, and whether it is attached.
 */
package mifx.com.miui.internal.v5.actionbar;

import android.app.ActionBar;
import android.app.Fragment;
import android.os.Bundle;

class TabInfo {
    final FragmentTabAdapter owner;
    String tag;
    Class<? extends Fragment> fragmentClass;
    /**
     * Always null after construction; only the class and args are supplied up front.
     */
    Fragment fragment;
    Bundle args;
    ActionBar.Tab tab;
    boolean attached;

    TabInfo(FragmentTabAdapter _owner, String _tag, Class _fragmentClass,
            Bundle _args, ActionBar.Tab _tab, boolean _attached) {
        this.owner = _owner;
        this.tag = _tag;
        this.fragmentClass = _fragmentClass;
        this.fragment = null;
        this.args = _args;
        this.tab = _tab;
        this.attached = _attached;
    }
}
