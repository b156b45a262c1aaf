/*
 * Forwards a view click to the preference's listener with the preference's id, and does nothing
 * when no listener is set.
 */
package com.miui.antispam.firewall;

import android.view.View;

class ItemClickProxy implements View.OnClickListener {
    final VipCallPreference preference;

    ItemClickProxy(VipCallPreference preference) {
        this.preference = preference;
    }

    public void onClick(View v) {
        if (this.preference.mListener != null) {
            this.preference.mListener.onClick(this.preference.mId);
        }
    }
}
