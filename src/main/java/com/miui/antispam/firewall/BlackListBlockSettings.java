/*
 * Hosts the fragment returned by BlacklistFragment.newInstance() in the shared fragment host
 * activity.
 */
package com.miui.antispam.firewall;

import android.app.Fragment;

public class BlackListBlockSettings extends FragmentHostActivity {
    protected Fragment createFragment() {
        return BlacklistFragment.newInstance();
    }
}
