/*
 * Hosts the fragment returned by AntiSpamSettingsFragment.newInstance() through
 * FragmentHostActivity.
 */
package com.miui.antispam.firewall;

import android.app.Fragment;

public class AntiSpamSettings extends FragmentHostActivity {
    @Override
    protected Fragment createFragment() {
        return AntiSpamSettingsFragment.newInstance();
    }
}
