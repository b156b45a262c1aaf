/*
 * Shows the app's main preference screen, inflated from the preferences XML resource once the base
 * activity's setup has run.
 */
package com.android.mms.ui;

import android.os.Bundle;

import ixtavex.android.preference.BasePreferenceActivity;

import com.miui.mmslite.R;

public class MmsPreferenceActivity extends BasePreferenceActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
