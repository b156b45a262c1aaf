/*
 * Lifecycle events an account fragment reports to its host: pause, moving on, and cancel.
 */
package com.xiaomi.mmslite.xmsf.account.ui;

public interface FragmentListener {
    void onFragmentPause(BaseAccountFragment fragment);

    void onFragmentNext(BaseAccountFragment fragment);

    void onFragmentCancel(BaseAccountFragment fragment);
}
