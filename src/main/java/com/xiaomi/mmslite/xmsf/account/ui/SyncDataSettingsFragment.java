/*
 * Lets the user choose whether to turn on cloud sync. The account name, auth token and a
 * find-device flag are read from the arguments in onCreate. That flag chooses between two layouts:
 * a plain one with next, more and disable controls, or one that adds a checkbox preference. Clicks
 * report the choice, user ID and token through ResultListener.
 */
package com.xiaomi.mmslite.xmsf.account.ui;

import android.accounts.AccountManager;
import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.miui.mmslite.R;

import mifx.miui.net.CloudClient;
import mifx.miui.device.DeviceInfo;

public class SyncDataSettingsFragment extends PreferenceFragment implements View.OnClickListener {
    private Button nextButton;
    private Button moreButton;
    private TextView alertText;
    private TextView disableText;
    /**
     * Only set when showFindDevice is true, and only read in that case.
     */
    private CheckBoxPreference enableCloudPref;

    private String mUserId;
    private String authToken;
    private boolean showFindDevice;

    private ResultListener listener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must happen before addPreferencesFromResource, so the checkbox saves its value in
        // this named preferences file and not the default one.
        getPreferenceManager().setSharedPreferencesName("com.miui.mmslite_account_preferences");
        final Bundle extras = getArguments();
        // Arguments are required. With no arguments, extras is null and this line throws.
        mUserId = extras.getString(AccountManager.KEY_ACCOUNT_NAME);
        authToken = extras.getString(AccountManager.KEY_AUTHTOKEN);
        showFindDevice = extras.getBoolean("extra_show_find_device", false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v;
        // The plain layout hides the action bar. A null action bar, as in a window without one, is
        // skipped.
        if (showFindDevice == false) {
            // hide action bar
            ActionBar actionBar = getActivity().getActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
            v = inflater.inflate(R.layout.sync_data_settings, container, false);
            // On that carrier, the description text is replaced in whichever layout is inflated.
            // Each layout uses its own view ID.
            if (DeviceInfo.isCmCarrier) {
                final TextView dspt = (TextView) v.findViewById(R.id.micloud_dspt);
                dspt.setText(R.string.cmcc_micloud_dspt);
            }
        } else {
            v = inflater.inflate(R.layout.sync_data_settings_from_provision, container, false);
            if (DeviceInfo.isCmCarrier) {
                final TextView dspt = (TextView) v.findViewById(R.id.sync_dspt);
                dspt.setText(R.string.cmcc_data_sync_notice);
            }
        }
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Views are looked up here because getView() is only valid after onCreateView has
        // returned.
        initViews();
    }

    @Override
    public void onClick(View v) {
        // In the find-device layout, moreButton and disableText stay null, so only the next button
        // can match. A click on another view does nothing.
        if (v == nextButton) {
            // With no listener set, clicks on next and disable are ignored.
            if (listener != null) {
                // In the plain layout, next always reports true. Only the disable text reports
                // false. In the find-device layout, the checkbox decides.
                boolean enableCloud = true;
                if (showFindDevice) {
                    enableCloud = enableCloudPref.isChecked();
                }
                listener.onResult2(enableCloud, mUserId, authToken);
            }
        } else if (v == moreButton) {
            startActivity(new Intent(getActivity(), MiCloudIntroductionActivity.class));
        } else if (v == disableText) {
            if (listener != null) {
                listener.onResult2(false, mUserId, authToken);
            }
        }
    }

    private void initViews() {
        View v = getView();
        nextButton = (Button) v.findViewById(R.id.btn_next);
        nextButton.setOnClickListener(this);
        if (showFindDevice == false) {
            moreButton = (Button) v.findViewById(R.id.btn_more);
            moreButton.setOnClickListener(this);

            alertText = (TextView) v.findViewById(R.id.sync_alert);
            // The region chooses between the domestic and international sub-description.
            alertText.setText(CloudClient.isDomesticRegion(getActivity())
                    ? R.string.sync_sub_dspt : R.string.sync_sub_int_dspt);

            disableText = (TextView) v.findViewById(R.id.disable_micloud);
            disableText.setOnClickListener(this);
        } else {
            addPreferencesFromResource(R.xml.enable_cloud_service_preference);
            enableCloudPref = (CheckBoxPreference) findPreference("enable_cloud_service");
            // The checkbox keeps the summary from the XML in the domestic region. Elsewhere it
            // uses the international text.
            if (!CloudClient.isDomesticRegion(getActivity())) {
               enableCloudPref.setSummary(R.string.sync_sub_int_dspt);
            }
        }
    }

    public void setListener(ResultListener listener) {
        this.listener = listener;
    }
}
