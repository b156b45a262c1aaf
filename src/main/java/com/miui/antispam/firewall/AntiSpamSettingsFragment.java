package com.miui.antispam.firewall;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

import com.miui.mmslite.R;

import mifx.miui.provider.MmsLiteSettings;

/**
 * The anti-spam settings: the switches, stored in the system settings, and the screens of the
 * log, the lists and quiet hours. Opening it the first time merges the lists of the system's
 * firewall into the app's.
 */
public class AntiSpamSettingsFragment extends PreferenceFragment implements
        Preference.OnPreferenceChangeListener {
    public static AntiSpamSettingsFragment newInstance() {
        return new AntiSpamSettingsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Activity activity = getActivity();
        if (!FirewallMergeService.isAntispamImported()) {
            FirewallMergeService.startMergeAll(activity);
            FirewallMergeService.markAntispamImported();
        }
        PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(activity);
        addScreen(screen, R.string.st_blocked_log, AntiSpamTab.class.getName());
        addScreen(screen, R.string.st_blacklist, "com.miui.antispam.firewall.transfer.BlackListActivity");
        addScreen(screen, R.string.st_keywords, KeywordListActivity.class.getName());
        addScreen(screen, R.string.st_blacklist_block_mode, BlackListBlockSettings.class.getName());
        addSwitch(screen, "sms_filter", R.string.st_sms_filter, MmsLiteSettings.isSmsFilterEnabled(activity));
        addSwitch(screen, "unknown_sms_filter", R.string.st_unknown_sms_filter,
                MmsLiteSettings.isUnknownSmsFilterEnabled(activity));
        addSwitch(screen, "notification", R.string.st_blocked_notification,
                MmsLiteSettings.isBlacklistNotificationShown(activity));
        addSwitch(screen, "quiet_mode", R.string.st_quiet_mode, MmsLiteSettings.isQuietModeEnabled(activity));
        addSwitch(screen, "auto_timer", R.string.st_quiet_auto_timer, MmsLiteSettings.isAutoTimerEnabled(activity));
        addScreen(screen, R.string.st_quiet_hours, AutoTimeSettings.class.getName());
        addScreen(screen, R.string.st_vip_list, VipCallSettings.class.getName());
        setPreferenceScreen(screen);
    }

    private void addScreen(PreferenceScreen screen, int title, String target) {
        Preference preference = new Preference(getActivity());
        preference.setTitle(title);
        preference.setIntent(new Intent().setClassName(getActivity(), target));
        screen.addPreference(preference);
    }

    private void addSwitch(PreferenceScreen screen, String key, int title, boolean checked) {
        CheckBoxPreference preference = new CheckBoxPreference(getActivity());
        preference.setKey(key);
        preference.setTitle(title);
        preference.setPersistent(false);
        preference.setChecked(checked);
        preference.setOnPreferenceChangeListener(this);
        screen.addPreference(preference);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        Activity activity = getActivity();
        boolean on = (Boolean) newValue;
        String key = preference.getKey();
        if ("sms_filter".equals(key)) {
            MmsLiteSettings.setSmsFilterEnabled(activity, on);
        } else if ("unknown_sms_filter".equals(key)) {
            MmsLiteSettings.setUnknownSmsFilterEnabled(activity, on);
        } else if ("notification".equals(key)) {
            MmsLiteSettings.setBlacklistNotificationShown(activity, on);
            AntiSpamTab.updateNotification(activity);
        } else if ("quiet_mode".equals(key)) {
            MmsLiteSettings.setQuietModeEnabled(activity, on);
        } else if ("auto_timer".equals(key)) {
            MmsLiteSettings.setAutoTimerEnabled(activity, on);
            MessageTextUtils.applyAutoTime(activity);
        }
        return true;
    }
}
