/*
 * Hosts a VipCallFragment, built with this activity, in the shared fragment host activity.
 */
package com.miui.antispam.firewall;

import android.app.Fragment;

public class VipCallSettings extends FragmentHostActivity {
    protected Fragment createFragment() {
        return new VipCallFragment(this);
    }
}
