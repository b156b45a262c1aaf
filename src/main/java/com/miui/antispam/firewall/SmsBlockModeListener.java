/*
 * Turns a click on an SMS-blocking radio option into the blacklist SMS action setting, by looking
 * up the clicked title among the supplied labels.
 */
package com.miui.antispam.firewall;

import android.preference.Preference;

import java.util.Arrays;

import mifx.miui.preference.RadioButtonPreference;

class SmsBlockModeListener implements Preference.OnPreferenceClickListener {
	final BlacklistFragment owner;
	final String[] options;

	SmsBlockModeListener(BlacklistFragment owner, String[] options) {
		this.owner = owner;
		this.options = options;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		// The cast assumes the listener is attached only to RadioButtonPreference items.
		RadioButtonPreference radioPreference = (RadioButtonPreference) preference;
		if (radioPreference.isChecked()) {
			// The first label stores action 2 and the second stores 1; an unmatched title gives -1
			// and, like an unchecked click, stores nothing.
			int index = Arrays.asList(options).indexOf(radioPreference.getTitle().toString());
			if (index == 0) {
				mifx.miui.provider.MmsLiteSettings.setBlacklistSmsAction(owner.mActivity, 2);
			} else if (index == 1) {
				mifx.miui.provider.MmsLiteSettings.setBlacklistSmsAction(owner.mActivity, 1);
			}
		}
		return Boolean.valueOf(true);
	}
}
