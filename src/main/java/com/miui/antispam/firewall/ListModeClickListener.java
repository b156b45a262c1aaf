/*
 * Handles clicks on SmsSettingsPage's mode radio buttons and picks the mode by title. When the
 * clicked button is checked, the position of its title in mTitles becomes the mode index. Index 0
 * takes firstModeValue and index 1 takes secondModeValue from mModeSettings, and both are then
 * passed to setMode.
 */
package com.miui.antispam.firewall;

import android.preference.Preference;

import java.util.Arrays;

import mifx.miui.preference.RadioButtonPreference;

class ListModeClickListener implements Preference.OnPreferenceClickListener {

    ListModeClickListener(SmsSettingsPage smssettingspage, String as[])
    {
        super();
        mOwner = smssettingspage;
        mTitles = as;
    }

    @Override
    public boolean onPreferenceClick(Preference preference)
    {
        RadioButtonPreference radiobuttonpreference = (RadioButtonPreference)preference;
        if(radiobuttonpreference.isChecked())
        {
            // A title missing from mTitles gives -1, which reaches setMode with a value of 0.
            int i = Arrays.asList(mTitles).indexOf(radiobuttonpreference.getTitle().toString());
            int j = 0;
            if(i == 0)
                j = mOwner.mModeSettings.firstModeValue;
            else
            if(i == 1)
                j = mOwner.mModeSettings.secondModeValue;
            mOwner.mModeSettings.setMode(i, j);
        }
        // Returning true marks the click as handled.
        return true;
    }

    final SmsSettingsPage mOwner;
    final String mTitles[];
}
