/*
 * Shows a fragment in a container, tagged with its class name. If that tag is already attached,
 * replace clears the container before adding; otherwise add puts it beside existing fragments.
 * commit only schedules the transaction.
 */
package com.xiaomi.mmslite.xmsf.account.cloud;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;

public class FragmentSwitcher {

    public static void showFragment(FragmentManager fragmentManager, int containerId, Fragment fragment) {
        String tag = fragment.getClass().getName();
        Fragment existing = fragmentManager.findFragmentByTag(tag);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (existing != null) {
            transaction.replace(containerId, fragment, tag);
        } else {
            transaction.add(containerId, fragment, tag);
        }
        transaction.commit();
    }
}
