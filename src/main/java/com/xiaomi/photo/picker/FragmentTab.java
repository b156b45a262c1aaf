/*
 * Plain record of one tab for FragmentTabAdapter: its tag, fragment class and arguments, an owner
 * reference, and a fragment field that starts null.
 */
package com.xiaomi.photo.picker;

import android.app.Fragment;
import android.os.Bundle;

class FragmentTab {
    final FragmentTabAdapter mOwner;
    Class<? extends Fragment> mFragmentClass;
    Bundle mArgs;
    String tag;
    Fragment fragment;

    FragmentTab(FragmentTabAdapter owner, String tag, Class fragmentClass, Bundle args) {
        this.mOwner = owner;
        this.tag = tag;
        this.mFragmentClass = fragmentClass;
        this.fragment = null;
        this.mArgs = args;
    }
}
