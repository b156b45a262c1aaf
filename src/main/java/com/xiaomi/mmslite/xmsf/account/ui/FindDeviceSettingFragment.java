/*
 * Preference screen with one find-device checkbox and a next button, used to pass the user's
 * choice on with the account name and auth token it received. onCreateView builds the layout and
 * loads the preference. onActivityCreated reads the required arguments. A click on next hands the
 * checkbox state, user id and token to the ResultCallback2 set through setListener.
 */
package com.xiaomi.mmslite.xmsf.account.ui;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.miui.mmslite.R;

public class FindDeviceSettingFragment extends PreferenceFragment implements View.OnClickListener {
    private Button nextButton;
    private CheckBoxPreference enableFindDevicePref;
    private String authToken;
    private String mUserId;
    private ResultCallback2 listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Set before addPreferencesFromResource so the checkbox reads and writes this named
        // preferences file instead of the default one.
        getPreferenceManager().setSharedPreferencesName("com.miui.mmslite_account_preferences");
        View root = inflater.inflate(R.layout.find_device_setting, container, false);
        nextButton = (Button) root.findViewById(R.id.btn_next);
        TextView find = (TextView) root.findViewById(R.id.info);
        MiCloudDialogs.setFindDeviceNotice(getActivity(), find);
        nextButton.setOnClickListener(this);

        addPreferencesFromResource(R.xml.enable_find_device_preference);
        // findPreference only finds the key after the XML above has been added; the key must match
        // the one in enable_find_device_preference.
        enableFindDevicePref = (CheckBoxPreference)findPreference("enable_find_device");
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle arg = getArguments();
        // Arguments are mandatory; without them the fragment fails here rather than later passing
        // null ids on.
        if (arg == null) {
            throw new IllegalStateException("no argument");
        }
        // These keys match AccountManager's KEY_ACCOUNT_NAME and KEY_AUTHTOKEN values.
        mUserId = arg.getString("authAccount");
        authToken = arg.getString("authtoken");
    }

    @Override
    public void onClick(View v) {
        // Clicks made before a listener is set are dropped.
        if (v == nextButton && listener != null) {
            listener.onResult(enableFindDevicePref.isChecked(), mUserId, authToken);
        }
    }
    public void setListener(ResultCallback2 listener) {
        this.listener = listener;
    }
}
