/*
 * Shows the display options screen, stored in the shared preferences file
 * "com.miui.mmslite_mms_preferences". The date type preference's summary shows the entry text for
 * the stored index, set on start and again on each change.
 */
package com.android.mms.ui;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;

import ixtavex.android.preference.BasePreferenceActivity;

import com.android.mms.util.MmsPreferenceManager;
import com.miui.mmslite.R;

import mifx.miui.widget.V6CheckBoxPreference;

public class UserInterfacePreferenceActivity extends BasePreferenceActivity
        implements Preference.OnPreferenceChangeListener
{
    private ValueListPreference mDateTypePref;

    private V6CheckBoxPreference mCollapseSPMessagePref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PreferenceManager prefMan = getPreferenceManager();
        prefMan.setSharedPreferencesName("com.miui.mmslite_mms_preferences");
        addPreferencesFromResource(R.xml.user_interface_preferences);

        initPreference();
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Only the date type changes the summary; the collapse preference also gets true, so its
        // new value is saved.
        if (preference == mDateTypePref) {
            fillDateTypeSummary((String) newValue);
        }

        return true;
    }

    private void initPreference() {
        mDateTypePref = (ValueListPreference) findPreference("pref_key_date_type");
        mDateTypePref.setOnPreferenceChangeListener(this);
        mDateTypePref.setListTitleId(R.string.title_date_type);
        // Sets the first summary from the stored date type, before any change.
        fillDateTypeSummary(MessageUtils.getDateType(
                MmsPreferenceManager.getMmsSharedPreferences(this)));

        mCollapseSPMessagePref = (V6CheckBoxPreference) findPreference(
                "pref_key_collapse_sp_messages");
        mCollapseSPMessagePref.setOnPreferenceChangeListener(this);
    }

    /**
     * Parses the value as an index into entries_date_type, so "1" shows the second entry. A
     * non-numeric value throws NumberFormatException and an index past the array end throws
     * ArrayIndexOutOfBoundsException.
     */
    private void fillDateTypeSummary(String newValue) {
        int index = Integer.parseInt(newValue);
        String[] items = getResources().getStringArray(R.array.entries_date_type);
        mDateTypePref.setSummary(items[index]);
    }
}
