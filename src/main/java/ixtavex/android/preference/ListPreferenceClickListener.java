/*
 * Handles a pick in DialogListPreference's list: dismisses the dialog, turns the picked position
 * into its entry value, and stores it only if the change listener accepts.
 */
package ixtavex.android.preference;

import android.content.DialogInterface;

class ListPreferenceClickListener implements DialogInterface.OnClickListener {
	final DialogListPreference listPreference;
	
	ListPreferenceClickListener(final DialogListPreference listPreference) {
		this.listPreference = listPreference;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (dialog != null) dialog.dismiss();
		CharSequence[] values = listPreference.getEntryValues();
		// A negative position or absent entry values leave the stored value unchanged.
		if (which >= 0 && values != null) {
			String value = values[which].toString();
			if (listPreference.callChangeListener(value)) {
				listPreference.setValue(value);
            }
		}
	}
}
