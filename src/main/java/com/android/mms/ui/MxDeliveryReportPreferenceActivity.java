/*
 * Shows a delivery-report settings screen and provides static checks that other code can use to
 * read those settings. On creation, the screen binds to a named shared-preferences file, inflates
 * the preference XML, looks up the master switch and three prompt checkboxes, and routes their
 * change events back to this activity. The three prompt checkboxes appear only while the master
 * switch is checked. The static getters read the same keys through MmsPreferenceManager, and each
 * returns false whenever the master switch is off.
 */
package com.android.mms.ui;

import android.content.Context;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;

import ixtavex.android.preference.BasePreferenceActivity;

import com.android.mms.util.MmsPreferenceManager;
import com.miui.mmslite.R;

public class MxDeliveryReportPreferenceActivity extends BasePreferenceActivity implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {
    public static final String PREF_KEY_DELIVERY_REPORT_SETTING = "pref_delivery_report_setting";
    public static final String PREF_KEY_ENABLE_DELIVERY_REPORT = "pref_key_enable_delivery_report";
    public static final String PREF_KEY_ENABLE_MSG_BUBBLE_PROMPT = "pref_key_enable_msg_bubble_prompt";
    public static final String PREF_KEY_ENABLE_MSG_SENT_PROMPT = "pref_key_enable_msg_sent_prompt";
    public static final String PREF_KEY_ENABLE_MSG_VOICE_SENT_PROMPT = "pref_key_enable_voice_sent_prompt";
    private CheckBoxPreference mEnableCheckBoxPreference;
    private PreferenceCategory mMainMiuiPreferenceCategory;
    private CheckBoxPreference mMsgBubblePromptPreference;
    private CheckBoxPreference mMsgSentPromptPreference;
    private CheckBoxPreference mMsgSentVoicePromptPreference;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The file name has to be set before the XML is inflated, because the preferences created
        // from it load and save their values in whatever file the manager names at that point.
        getPreferenceManager().setSharedPreferencesName("com.miui.mmslite_mms_preferences");
        addPreferencesFromResource(R.xml.mx_delivery_report_preference);
        initPreference();
    }

    /**
     * Relies on every key being present in the inflated XML. The lookups are cast without a null
     * check, so a missing key fails when its listener is set. The status refresh at the end makes
     * the initial layout match the stored master-switch value.
     */
    private void initPreference() {
        mMainMiuiPreferenceCategory = (PreferenceCategory) findPreference(PREF_KEY_DELIVERY_REPORT_SETTING);
        mEnableCheckBoxPreference = (CheckBoxPreference) findPreference(PREF_KEY_ENABLE_DELIVERY_REPORT);
        mMsgBubblePromptPreference = (CheckBoxPreference) findPreference(PREF_KEY_ENABLE_MSG_BUBBLE_PROMPT);
        mMsgSentPromptPreference = (CheckBoxPreference) findPreference(PREF_KEY_ENABLE_MSG_SENT_PROMPT);
        mMsgSentVoicePromptPreference = (CheckBoxPreference) findPreference(PREF_KEY_ENABLE_MSG_VOICE_SENT_PROMPT);
        mEnableCheckBoxPreference.setOnPreferenceChangeListener(this);
        mEnableCheckBoxPreference.setOnPreferenceClickListener(this);
        mMsgBubblePromptPreference.setOnPreferenceChangeListener(this);
        mMsgBubblePromptPreference.setOnPreferenceClickListener(this);
        mMsgSentPromptPreference.setOnPreferenceChangeListener(this);
        mMsgSentPromptPreference.setOnPreferenceClickListener(this);
        mMsgSentVoicePromptPreference.setOnPreferenceChangeListener(this);
        mMsgSentVoicePromptPreference.setOnPreferenceClickListener(this);
        updatePreferenceStatus();
    }

    /**
     * Adding or removing the three prompts as a group keeps them hidden while delivery reports are
     * off. The voice prompt is also greyed out unless sound notifications are on elsewhere. That
     * check runs on every call, even when the prompt has just been removed.
     */
    private void updatePreferenceStatus() {
        if (!mEnableCheckBoxPreference.isChecked()) {
            if (mMsgBubblePromptPreference != null) {
                this.mMainMiuiPreferenceCategory.removePreference(this.mMsgBubblePromptPreference);
            }
            if (mMsgSentPromptPreference != null) {
                this.mMainMiuiPreferenceCategory.removePreference(this.mMsgSentPromptPreference);
            }
            if (mMsgSentVoicePromptPreference != null) {
                this.mMainMiuiPreferenceCategory.removePreference(this.mMsgSentVoicePromptPreference);
            }
        } else {
            if (mMsgBubblePromptPreference != null) {
                this.mMainMiuiPreferenceCategory.addPreference(this.mMsgBubblePromptPreference);
            }
            if (mMsgSentPromptPreference != null) {
                this.mMainMiuiPreferenceCategory.addPreference(this.mMsgSentPromptPreference);
            }
            if (mMsgSentVoicePromptPreference != null) {
                this.mMainMiuiPreferenceCategory.addPreference(this.mMsgSentVoicePromptPreference);
            }
        }
        if (mMsgSentVoicePromptPreference != null) {
            boolean enable = NotifyPreferenceActivity.isSoundNotificationEnable(getApplicationContext());
            mMsgSentVoicePromptPreference.setEnabled(enable);
        }
    }

    public boolean onPreferenceClick(Preference preference) {
        return true;
    }

    /**
     * Every registered preference is a checkbox, so the new value is always a Boolean. Setting the
     * checked state before refreshing lets updatePreferenceStatus read the new master value rather
     * than the old one. Returning true lets the framework save the value.
     */
    public boolean onPreferenceChange(Preference preference, Object object) {
        Boolean booleanValue = (Boolean) object;
        ((CheckBoxPreference) preference).setChecked(booleanValue.booleanValue());
        if (mEnableCheckBoxPreference == preference) {
            updatePreferenceStatus();
        }
        return true;
    }

    private boolean isRemoveOthersPreferences() {
        if (!mMsgBubblePromptPreference.isChecked() && !mMsgSentPromptPreference.isChecked() && !mMsgSentVoicePromptPreference.isChecked()) {
            return true;
        }
        return false;
    }

    /**
     * A missing key counts as enabled, so on a fresh install the master switch and every prompt
     * default to on.
     */
    private static boolean isMasterSwitchEnable(Context context) {
        return MmsPreferenceManager.getMmsSharedPreferences(context).getBoolean(PREF_KEY_ENABLE_DELIVERY_REPORT, true);
    }

    /**
     * Reads two keys in turn. For example, master false returns false without reading the bubble
     * key, and master true with the bubble key absent returns true.
     */
    public static boolean isEnableBubbleMsgTips(Context context) {
        if (isMasterSwitchEnable(context)) {
            return MmsPreferenceManager.getMmsSharedPreferences(context).getBoolean(PREF_KEY_ENABLE_MSG_BUBBLE_PROMPT, true);
        }
        return false;
    }

    public static boolean isPlayDeliveryReportRingTone(Context context) {
        if (isMasterSwitchEnable(context)) {
            return MmsPreferenceManager.getMmsSharedPreferences(context).getBoolean(PREF_KEY_ENABLE_MSG_VOICE_SENT_PROMPT, true);
        }
        return false;
    }

    public static boolean isSendDeliveryInfo(Context context) {
        if (isMasterSwitchEnable(context)) {
            return MmsPreferenceManager.getMmsSharedPreferences(context).getBoolean(PREF_KEY_ENABLE_MSG_SENT_PROMPT, true);
        }
        return false;
    }
}
