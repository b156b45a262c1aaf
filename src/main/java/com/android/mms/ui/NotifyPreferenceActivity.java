/*
 * Shows the message-notification settings screen, backed by a named shared-preferences file, and
 * keeps a few of its values in step with system settings. onCreate binds the XML preferences to
 * that file, then initPreference links the ringtone options to the sound switch, attaches this
 * class as change listener and picks summaries by access-control state. onPreferenceChange copies
 * the wake-up and notification-body switches into Settings.System as 1 or 0 and refreshes the
 * ringtone-repeat summary, while onResume re-reads both switches each time the screen returns.
 */
package com.android.mms.ui;

import android.content.Context;
import android.os.Bundle;
import android.preference.Preference;
import android.provider.Settings;

import ixtavex.android.preference.BasePreferenceActivity;

import com.android.mms.util.MmsPreferenceManager;
import com.miui.mmslite.R;

import mifx.miui.widget.V6CheckBoxPreference;

public class NotifyPreferenceActivity extends BasePreferenceActivity implements Preference.OnPreferenceChangeListener {
    private V6CheckBoxPreference mNotificationBodyPref;
    private ValueListPreference mNotificationRingTonePref;
    private V6CheckBoxPreference mPopupPref;
    private V6CheckBoxPreference mSoundNotification;
    private V6CheckBoxPreference mWakeupScreenPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before addPreferencesFromResource, or the inflated preferences would read and
        // write the default shared-preferences file instead of this one.
        getPreferenceManager().setSharedPreferencesName("com.miui.mmslite_mms_preferences");
        addPreferencesFromResource(R.xml.notify_preferences);
        initPreference();
    }

    private void initPreference() {
        mSoundNotification = (V6CheckBoxPreference) findPreference("pref_key_sound_notification");
        // Both ringtone options depend on the sound switch, so the framework greys them out while
        // sound notification is off.
        findPreference("pref_new_message_sound").setDependency("pref_key_sound_notification");
        findPreference("pref_key_ringtone_repeat").setDependency("pref_key_sound_notification");
        mNotificationBodyPref = (V6CheckBoxPreference) findPreference("pref_key_enable_notification_body");
        mNotificationBodyPref.setOnPreferenceChangeListener(this);
        mPopupPref = (V6CheckBoxPreference) findPreference("pref_key_enable_new_message_popup");
        mWakeupScreenPref = (V6CheckBoxPreference) findPreference("pref_key_enable_wake_up_screen");
        mWakeupScreenPref.setOnPreferenceChangeListener(this);
        mNotificationRingTonePref = (ValueListPreference) findPreference("pref_key_ringtone_repeat");
        mNotificationRingTonePref.setOnPreferenceChangeListener(this);
        mNotificationRingTonePref.setListTitleId(R.string.pref_title_ringtone_repeat);
        // Sets the repeat summary from the stored value up front, since the change listener only
        // fires on later edits.
        fillRingToneSummary(MessageUtils.getNotificationRingToneRepeat(MmsPreferenceManager.getMmsSharedPreferences(this)));
        // Under access control the body and popup switches are disabled with explanatory
        // summaries, and the early return skips re-enabling them; the wake-up switch is untouched
        // either way.
        if (MessageUtils.isAccessControlled(this)) {
            mNotificationBodyPref.setEnabled(false);
            mNotificationBodyPref.setSummary(R.string.pref_summary_notification_body_enabled_when_secure);
            mPopupPref.setEnabled(false);
            mPopupPref.setSummary(R.string.pref_summary_new_message_popup_when_secure);
            return;
        }
        mNotificationBodyPref.setEnabled(true);
        mNotificationBodyPref.setSummary(R.string.pref_summary_notification_body_enabled);
        mPopupPref.setEnabled(true);
        mPopupPref.setSummary(R.string.pref_summary_new_message_popup);
    }

    /**
     * Returning true in every branch lets the framework persist the new value; switches without
     * this listener, such as popup and sound, are saved without extra work.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        boolean value;
        if (preference == mWakeupScreenPref) {
            if (((Boolean) newValue).booleanValue()) {
                value = true;
            } else {
                value = false;
            }
            Settings.System.putInt(getContentResolver(), "pref_key_enable_wake_up_screen", value ? 1 : 0);
        } else if (preference == mNotificationBodyPref) {
            if (((Boolean) newValue).booleanValue()) {
                value = true;
            } else {
                value = false;
            }
            Settings.System.putInt(getContentResolver(), "pref_key_enable_notification_body", value ? 1 : 0);
        } else if (preference == mNotificationRingTonePref) {
            fillRingToneSummary((String) newValue);
        }
        return true;
    }

    // Maps the stored repeat value to an index into the summary entries.
    private void fillRingToneSummary(String ringToneStr) {
        // A non-numeric string makes parseInt throw NumberFormatException; zero or negative values
        // fall to index 0. Examples: "2" gives 1, "5" gives 4 then 3, "10" gives 9 then 4.
        int index = Integer.parseInt(ringToneStr);
        if (index > 0) {
            index--;
            if (index == 4) {
                index = 3;
            } else if (index == 9) {
                index = 4;
            }
        } else {
            index = 0;
        }
        mNotificationRingTonePref.setSummary(getResources().getStringArray(R.array.prefEntries_ringtone_repeat)[index]);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads both switches on every resume so values changed outside this screen show up
        // here.
        mNotificationBodyPref.setChecked(MessageUtils.getPrefNotificationBodyEnabled(this));
        mWakeupScreenPref.setChecked(MessageUtils.getPrefWakeupScreenEnabled(this));
    }

    public static boolean isSoundNotificationEnable(Context context) {
        // Sound notification counts as on when the key has never been stored.
        return MmsPreferenceManager.getMmsSharedPreferences(context).getBoolean("pref_key_sound_notification", true);
    }
}
