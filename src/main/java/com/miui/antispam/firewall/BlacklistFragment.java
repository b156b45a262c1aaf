package com.miui.antispam.firewall;

import android.app.Activity;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

import com.miui.mmslite.R;

import mifx.miui.preference.RadioButtonPreference;
import mifx.miui.provider.MmsLiteSettings;

/**
 * What happens to calls and to SMS from blacklisted numbers: blocked (action 2), or let through
 * quietly (action 1).
 */
public class BlacklistFragment extends PreferenceFragment {
    Activity mActivity;

    public static BlacklistFragment newInstance() {
        return new BlacklistFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
        PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(mActivity);
        setPreferenceScreen(screen);
        String[] callModes = getResources().getStringArray(R.array.st_blacklist_call_modes);
        addGroup(screen, R.string.st_blacklist_call_mode, callModes,
                MmsLiteSettings.getBlacklistCallAction(mActivity) == 1 ? 1 : 0,
                new CallBlockModeListener(this, callModes));
        String[] smsModes = getResources().getStringArray(R.array.st_blacklist_sms_modes);
        addGroup(screen, R.string.st_blacklist_sms_mode, smsModes,
                MmsLiteSettings.getBlacklistSmsAction(mActivity) == 1 ? 1 : 0,
                new SmsBlockModeListener(this, smsModes));
    }

    private void addGroup(PreferenceScreen screen, int title, String[] options, int checked,
            Preference.OnPreferenceClickListener listener) {
        PreferenceCategory group = new PreferenceCategory(mActivity);
        group.setTitle(title);
        screen.addPreference(group);
        final RadioButtonPreference[] choices = new RadioButtonPreference[options.length];
        Preference.OnPreferenceChangeListener uncheckOthers = new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                for (RadioButtonPreference choice : choices) {
                    choice.setChecked(choice == preference);
                }
                return true;
            }
        };
        for (int i = 0; i < options.length; i++) {
            RadioButtonPreference option = new RadioButtonPreference(mActivity);
            choices[i] = option;
            option.setOnPreferenceChangeListener(uncheckOthers);
            option.setTitle(options[i]);
            option.setPersistent(false);
            option.setChecked(i == checked);
            option.setOnPreferenceClickListener(listener);
            group.addPreference(option);
        }
    }
}
