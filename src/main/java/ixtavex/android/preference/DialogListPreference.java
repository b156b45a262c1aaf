package ixtavex.android.preference;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

import ixtavex.android.app.AlertDialogBuilder;

public class DialogListPreference extends ListPreference {
	public DialogListPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public DialogListPreference(Context context) {
		this(context, null);
	}
	@Override
	protected void onClick() {
		AlertDialogBuilder builder = new AlertDialogBuilder(getContext());
		builder.setTitle(getDialogTitle());
		// Uses an AlertDialogBuilder single-choice list. findIndexOfValue gives -1 for a value not in
		// the entries. The choice is saved by ListPreferenceClickListener.
		builder.setSingleChoiceItems(getEntries(), findIndexOfValue(getValue()), new ListPreferenceClickListener(this)).create().show();
    }

	/** Opens the protected check to ListPreferenceClickListener in this package. */
	@Override
	protected boolean callChangeListener(Object newValue) {
		return super.callChangeListener(newValue);
	}
}
