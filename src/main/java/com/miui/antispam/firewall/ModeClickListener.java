/*
 * Handles clicks on VipCallFragment's mode radio buttons. When the clicked button ends up checked,
 * the index of its title in items is saved through MmsLiteSettings.setVipList. Index 0 then
 * applies the default mode, while any other index, including -1 for an unknown title, applies the
 * custom mode.
 */
package com.miui.antispam.firewall;

import android.preference.Preference;

import java.util.Arrays;

import mifx.miui.preference.RadioButtonPreference;
import mifx.miui.provider.MmsLiteSettings;

class ModeClickListener implements Preference.OnPreferenceClickListener {
    final VipCallFragment mOwner;
    final String[] items;

    ModeClickListener(VipCallFragment vipcallsettings, String[] as)
    {
        super();
        mOwner = vipcallsettings;
        items = as;
    }

    @Override
    public boolean onPreferenceClick(Preference preference)
    {
        RadioButtonPreference radiobuttonpreference = (RadioButtonPreference)preference;
        if(radiobuttonpreference.isChecked())
        {
            int i = Arrays.asList(items).indexOf(radiobuttonpreference.getTitle().toString());
            MmsLiteSettings.setVipList(mOwner.mActivity, i);
            if(i == 0)
                mOwner.applyDefaultMode();
            else
                mOwner.applyCustomMode();
        }
        // Returning true marks the click as handled.
        return true;
    }
}
