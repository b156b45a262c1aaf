package com.miui.antispam.firewall;

import android.os.Bundle;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

import com.miui.mmslite.R;

import mifx.miui.preference.RadioButtonPreference;
import mifx.miui.provider.MmsLiteSettings;

/**
 * The start and the end of quiet hours; the one checked is the one the time picker edits.
 */
public class SmsSettingsPage extends PreferenceFragment {
    final AutoTimeSettings mActivity;
    final ModeSettings mModeSettings = new ModeSettings();
    private RadioButtonPreference mStart;
    private RadioButtonPreference mEnd;

    /** The two times in minutes since midnight; setMode points the picker at one of them. */
    final class ModeSettings {
        int firstModeValue;
        int secondModeValue;

        void setMode(int mode, int value) {
            mStart.setChecked(mode == 0);
            mEnd.setChecked(mode == 1);
            mActivity.setPickerTime(mode, value);
        }
    }

    public SmsSettingsPage(AutoTimeSettings activity) {
        mActivity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(mActivity);
        setPreferenceScreen(screen);
        PreferenceCategory group = new PreferenceCategory(mActivity);
        group.setTitle(R.string.st_quiet_hours);
        screen.addPreference(group);
        String[] titles = getResources().getStringArray(R.array.st_quiet_time_modes);
        ListModeClickListener listener = new ListModeClickListener(this, titles);
        mStart = new RadioButtonPreference(mActivity);
        mEnd = new RadioButtonPreference(mActivity);
        RadioButtonPreference[] options = {mStart, mEnd};
        for (int i = 0; i < options.length; i++) {
            options[i].setTitle(titles[i]);
            options[i].setPersistent(false);
            options[i].setOnPreferenceClickListener(listener);
            group.addPreference(options[i]);
        }
        updateStartTime(MmsLiteSettings.getQuietStartTime(mActivity));
        updateEndTime(MmsLiteSettings.getQuietEndTime(mActivity));
        mActivity.setStartTime(mModeSettings.firstModeValue);
        mActivity.setEndTime(mModeSettings.secondModeValue);
        mModeSettings.setMode(0, mModeSettings.firstModeValue);
    }

    void updateStartTime(int minute) {
        mModeSettings.firstModeValue = minute;
        mStart.setSummary(format(minute));
    }

    void updateEndTime(int minute) {
        mModeSettings.secondModeValue = minute;
        mEnd.setSummary(format(minute));
    }

    private static String format(int minute) {
        return String.format("%02d:%02d", minute / 60, minute % 60);
    }
}
