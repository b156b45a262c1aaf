/*
 * Turns a click on a call-blocking radio option into the blacklist call action setting, by
 * matching the clicked option's title against the supplied option labels.
 */
package com.miui.antispam.firewall;

import android.preference.Preference;

import java.util.Arrays;

import mifx.miui.preference.RadioButtonPreference;

class CallBlockModeListener implements Preference.OnPreferenceClickListener {
	final BlacklistFragment owner;
	final String[] options;

	CallBlockModeListener(BlacklistFragment owner, String[] options) {
		this.owner = owner;
		this.options = options;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		RadioButtonPreference radioPreference = (RadioButtonPreference) preference;
		// A click that leaves the option unchecked stores nothing.
		if (radioPreference.isChecked()) {
			// Position in options picks the action: the first label stores 2 and the second stores
			// 1, while a title not in the array gives -1 and changes nothing.
			int index = Arrays.asList(options).indexOf(radioPreference.getTitle().toString());
			if (index == 0) {
				mifx.miui.provider.MmsLiteSettings.setBlacklistCallAction(owner.mActivity, 2);
			} else if (index == 1) {
				mifx.miui.provider.MmsLiteSettings.setBlacklistCallAction(owner.mActivity, 1);
			}
		}
		// Returning true marks the click as handled.
		return Boolean.valueOf(true);
	}
}
