/*
 * Settings screen for SMS/MMS sync, built on the MiCloud advanced settings base. It supplies the
 * preference XML, the main sync key and the shared preferences file, and it always allows and
 * needs activation. On each resume it greys out the MMS Wi-Fi-only option when the system already
 * forces Wi-Fi-only sync.
 */
package com.miui.cloudservice.mms;

import android.preference.Preference;
import android.provider.Settings;

import com.miui.mmslite.R;

import mifx.miui.widget.MiCloudAdvancedSettingsBase;

public class MmsSyncSettingsActivity
        extends MiCloudAdvancedSettingsBase {

    @Override
    protected int getPreferencesResourceId() {
        return R.xml.mms_sync_preferences;
    }

    @Override
    protected boolean canSync(boolean paramBoolean, String paramString) {
        return true;
    }

    @Override
    protected String getMainSyncPreferenceKey() {
        return "pref_key_sync_sms";
    }

    @Override
    public boolean needActivate() {
        // Unlike needActivate in the finance screen, this always asks for activation without
        // checking a provider.
        return true;
    }

    @Override
    protected void setPreferenceFile() {
        getPreferenceManager().setSharedPreferencesName("com.miui.mmslite_cloudservice_preferences");
    }

    @Override
    public void onResume() {
        super.onResume();

        disableWifiOnlyPreference();
    }

    private void disableWifiOnlyPreference() {
        // A value of 1 disables the toggle. Any other value leaves it as it is, and this method
        // never enables it again.
        if (Settings.System.getInt(getContentResolver(), "sync_on_wifi_only", 0) == 1) {
            Preference fn = findPreference("pref_key_sync_mms_under_wifi");
            fn.setEnabled(false);
            fn.setSummary(R.string.sub_sync_item_summary);
        }
    }
}
