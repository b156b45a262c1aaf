/*
 * Builds the advanced messaging settings screen, choosing a single-card or multi-card layout from
 * the inserted SIM count at creation and then pruning entries that do not apply: SIM-keyed entries
 * when no SIM is present, MMS entries when MMS is disabled, the forwarding and card-format
 * categories when DeviceInfo.isCmCarrier is false, and the festival entry for zh-CN. A SIM state
 * listener, registered in onCreate and unregistered in onDestroy, refreshes the count and restores
 * or stashes SIM-related entries through mSimRelatedPrefs. With more than one SIM, tapping a
 * retrieval entry opens a card picker.
 */
package com.android.mms.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;
import android.view.MenuItem;

import ixtavex.android.preference.BasePreferenceActivity;

import com.android.mms.MmsConfig;
import com.android.mms.transaction.MmsSystemEventReceiver;
import com.android.mms.transaction.MmsSystemEventReceiver.SimStateChangedListener;
import com.miui.mmslite.R;

import java.util.ArrayList;
import java.util.List;

import mifx.miui.device.DeviceInfo;
import mifx.miui.msim.DualSimModels;
import mifx.miui.msim.manager.SimHelper;
import mifx.miui.msim.manager.SimManager;

public class MessagingAdvancedPreferenceActivity extends BasePreferenceActivity {

    /**
     * Inserted SIM count, read in onCreate and on each SIM state change; it picks the layout,
     * decides whether SIM entries are hidden or restored, and gates the card picker.
     */
    private int mCurrentSimCount = 0;
    /**
     * Entries whose key contains "_sim_", detached while no SIM is inserted so they can be
     * re-added to the other-settings category later; empty otherwise.
     */
    private final List<Preference> mSimRelatedPrefs = new ArrayList<Preference>();

    private PreferenceCategory mForwardSettingsPref;
    private PreferenceCategory mCardFormatPref;

    /**
     * Set only by the multi-card layout, so in the single-card layout these stay null and never
     * match a clicked preference.
     */
    private Preference mMmsAutoRetrievalMultiSim;
    private Preference mMmsRetrievalDuringRoamingMultiSim;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must precede inflation so the preferences bind to this file, which the single-card path
        // also reads directly.
        getPreferenceManager().setSharedPreferencesName("com.miui.mmslite_mms_preferences");
        mCurrentSimCount = SimHelper.getSimManager(this).getInsertedSimCount();
        setMessagePreferences();

        // Looked up after inflation; either may be null if the layout lacks the category, which
        // removeUnavailablePrefs checks.
        mForwardSettingsPref = (PreferenceCategory) findPreference("pref_key_forward_settings");
        mCardFormatPref = (PreferenceCategory) findPreference("pref_key_card_format");

        removeUnavailablePrefs();

        MmsSystemEventReceiver.getInstance().registerSimStateChangedListener(mSimStateChangedListener);
    }

    @Override
    protected void onDestroy() {
        MmsSystemEventReceiver.getInstance().unRegisterSimStateChangedListener(mSimStateChangedListener);
        super.onDestroy();
    }

    private SimStateChangedListener mSimStateChangedListener = new SimStateChangedListener() {
        @Override
        public void onSimStateChanged() {
            // Restore runs before stash, and the guards let at most one act: a count above zero
            // re-adds stashed entries, while zero with an empty stash detaches them.
            mCurrentSimCount = SimHelper.getSimManager(MessagingAdvancedPreferenceActivity.this).getInsertedSimCount();
            addSimRelatedPrefs();
            removeSimRelatedPrefs();
        }
    };

    private void setMessagePreferences() {
        // For example, 0 or 1 inserted SIM gives the single-card layout; 2 gives the multi-card
        // one.
        if (mCurrentSimCount < 2) {
            setNoOrSingleCardPreference();
        } else {
            setMultiCardPreference();
        }
    }

    private void setNoOrSingleCardPreference() {
        addPreferencesFromResource(R.xml.advanced_single_card_preferences);
        if (DualSimModels.supportDualSimCards()) {
            SimManager simManager = SimHelper.getSimManager(this);
            int slotId = simManager.getDefaultSlotId();
            // With no default slot, the whole MMS settings category is dropped.
            if (slotId == -1) {
                getPreferenceScreen().removePreference(
                        (PreferenceCategory) findPreference("pref_key_mms_settings"));
            } else {
                // Bind the retrieval preferences to the per-SIM keys of the active slot
                long simId = simManager.getSimIdBySlotId(slotId);
                CheckBoxPreference autoRetrievalPref = (CheckBoxPreference) findPreference("pref_key_mms_auto_retrieval");
                CheckBoxPreference autoRetrievalRoamingPref = (CheckBoxPreference) findPreference("pref_key_mms_retrieval_during_roaming");
                // For simId 3 the key becomes "3_pref_key_mms_auto_retrieval"; the roaming
                // dependency points at this new key, so roaming is disabled while auto retrieval
                // is unchecked.
                autoRetrievalPref.setKey(Long.toString(simId) + "_pref_key_mms_auto_retrieval");
                autoRetrievalRoamingPref.setDependency(Long.toString(simId) + "_pref_key_mms_auto_retrieval");
                autoRetrievalRoamingPref.setKey(Long.toString(simId) + "_pref_key_mms_retrieval_during_roaming");
                SharedPreferences sp = getSharedPreferences("com.miui.mmslite_mms_preferences", Context.MODE_PRIVATE);
                // Keys changed after inflation, so stored values for the new keys are loaded
                // explicitly, defaulting to true for auto retrieval and false for roaming.
                autoRetrievalPref.setChecked(sp.getBoolean(autoRetrievalPref.getKey(), true));
                autoRetrievalRoamingPref.setChecked(sp.getBoolean(autoRetrievalRoamingPref.getKey(), false));
            }
        }
    }

    private void setMultiCardPreference() {
        addPreferencesFromResource(R.xml.advanced_multi_cards_preferences);
        mMmsAutoRetrievalMultiSim = findPreference("pref_key_mms_auto_retrieval");
        mMmsRetrievalDuringRoamingMultiSim = findPreference("pref_key_mms_retrieval_during_roaming");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes the screen; any other item returns false so default menu handling still
        // applies.
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;

            default:
                result = false;
                break;
        }
        return result;
    }

    final void addSimRelatedPrefs() {
        // With no SIM the stash is kept for a later restore.
        if (mCurrentSimCount <= 0) {
            return;
        }
        PreferenceCategory prefCat = (PreferenceCategory) findPreference("pref_key_other_settings");
        for (int i = 0; i < mSimRelatedPrefs.size(); i++){
            Preference pref = mSimRelatedPrefs.get(i);
            if (pref != null) {
                prefCat.addPreference(pref);
            }
        }
        // Emptying the stash lets removeSimRelatedPrefs collect again when the count next drops to
        // zero.
        mSimRelatedPrefs.clear();
    }

    final void removeSimRelatedPrefs() {
        // Acts only with no SIM and nothing stashed, so repeated calls do not detach entries
        // twice.
        if (mCurrentSimCount != 0 || !mSimRelatedPrefs.isEmpty()) {
            return;
        }

        mSimRelatedPrefs.clear();
        PreferenceCategory otherSetings = (PreferenceCategory) findPreference("pref_key_other_settings");
        for (int i = 0; i < otherSetings.getPreferenceCount(); i++) {
            Preference pref = otherSetings.getPreference(i);
            // Matches are collected first and removed in a second loop, because removing inside
            // the index loop would shift later entries and skip some.
            if (pref.getKey().indexOf("_sim_") >= 0) {
                mSimRelatedPrefs.add(pref);
            }
        }
        for(Preference pref : mSimRelatedPrefs) {
            otherSetings.removePreference(pref);
        }
    }

    private void removeMmsRelatedPrefs() {
        PreferenceScreen ps = getPreferenceScreen();
        // Each top-level entry is cast to a category, and its "_mms_" entries are removed after
        // its scan for the same index-shift reason.
        for (int i = 0; i < ps.getPreferenceCount(); i++) {
            List<Preference> tmpPrefs = new ArrayList<Preference>();
            PreferenceCategory prefCat = (PreferenceCategory)ps.getPreference(i);
            for (int j = 0; j < prefCat.getPreferenceCount(); j++) {
                Preference pref = prefCat.getPreference(j);
                if (pref.getKey().indexOf("_mms_") >= 0) {
                    tmpPrefs.add(pref);
                }
            }
            for(Preference pref : tmpPrefs) {
                prefCat.removePreference(pref);
            }
        }
    }

    /**
     * Runs once from onCreate, after both categories have been looked up.
     */
    private void removeUnavailablePrefs() {
        removeSimRelatedPrefs();
        if (!MmsConfig.getMmsEnabled()) {
            removeMmsRelatedPrefs();
        }
        if (!DeviceInfo.isCmCarrier) {
            PreferenceScreen prefScreen = this.getPreferenceScreen();
            if (mForwardSettingsPref != null) {
                prefScreen.removePreference(mForwardSettingsPref);
            }
            if (mCardFormatPref != null) {
                prefScreen.removePreference(mCardFormatPref);
            }
        }
        if (MessageUtils.isZhCnLanguage()) {
            PreferenceGroup prefGroup = (PreferenceGroup)findPreference("pref_key_other_settings");
            // The festival entry is removed only when the language is zh-CN.
            Preference pref = findPreference("pref_key_hide_festival");
            prefGroup.removePreference(pref);
        }
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        // Only with more than one SIM does a retrieval entry launch the picker, passing its key
        // and title resource; default tree-click handling runs afterwards either way.
        if ((preference == mMmsAutoRetrievalMultiSim || preference == mMmsRetrievalDuringRoamingMultiSim)
                && mCurrentSimCount > 1) {
            Intent intent = new Intent(this, SelectCardPreferenceActivity.class);
            intent.putExtra("preference", preference.getKey());
            intent.putExtra("preferenceTitleId", preference.getTitleRes());
            startActivity(intent);
        }
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }
}
