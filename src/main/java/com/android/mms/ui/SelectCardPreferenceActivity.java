/*
 * Lets the user pick a SIM card before opening a per-card screen chosen by the launching intent.
 * onCreate reads which screen to open and an optional title. onResume counts the inserted cards
 * and removes card rows beyond that count. A row click sends the row's slot id to the SMSC address
 * editor or the SIM message manager. Between onStart and onStop, a SimStateReceiver redraws a row
 * when its card's indicator changes, and the getSim methods supply each row's name, number and
 * color.
 */
package com.android.mms.ui;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import com.miui.mmslite.R;

import mifx.miui.msim.manager.SimHelper;
import mifx.miui.msim.manager.TelephonyManagerFactory;

public class SelectCardPreferenceActivity extends PreferenceActivity implements AdvancedEditorPreference.GetSimInfo {
    private static final String TAG = "SelectCardPreferenceActivity";
    private AdvancedEditorPreference mSim1;
    private AdvancedEditorPreference mSim2;
    private int mSimCount;
    private BroadcastReceiver mSimReceiver = new SimStateReceiver(this);
    private int mTitleId = 0;

    /**
     * This is the target screen key from the intent; onPreferenceTreeClick checks it against two
     * keys, so any other value opens nothing.
     */
    String mIntentPreference;

    public static final String SELECT_CARD_PREFERENCE = "preference";
    public static final String SELECT_CARD_PREFERENCE_TITLE_ID = "preferenceTitleId";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Makes the rows read and write this named preference file instead of the activity's
        // default one.
        getPreferenceManager().setSharedPreferencesName("com.miui.mmslite_mms_preferences");
        getActionBar().setDisplayHomeAsUpEnabled(true);
        addPreferencesFromResource(R.xml.multi_cards_editor_preference);
        Intent intent  = getIntent();
        mIntentPreference = intent.getStringExtra(SELECT_CARD_PREFERENCE);
        // A title id of 0 means none was passed, and the default title is kept.
        mTitleId = intent.getIntExtra(SELECT_CARD_PREFERENCE_TITLE_ID, 0);
        if (mTitleId != 0) {
            setTitle(getString(mTitleId));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The count is taken on every resume so the rows match cards inserted or removed while the
        // screen was hidden.
        mSimCount = SimHelper.getSimManager(this).getInsertedSimCount();
        init();
        if (mSim1 != null)
            mSim1.setNotifyChange(this);
        if (mSim2 != null)
            mSim2.setNotifyChange(this);
    }

    private void init() {
        mSim1 = (AdvancedEditorPreference) findPreference("pref_key_sim1");
        if (mSim1 != null)
            mSim1.init(this, 0);
        mSim2 = (AdvancedEditorPreference) findPreference("pref_key_sim2");
        if (mSim2 != null)
            mSim2.init(this, 1);
        // With zero cards both rows are removed; with one card only the slot-1 row is removed;
        // with two or more both rows stay.
        if (mSimCount == 0) {
            if (mSim1 != null)
                getPreferenceScreen().removePreference(mSim1);
            if (mSim2 != null)
                getPreferenceScreen().removePreference(mSim2);
        } else if (mSimCount == 1) {
            if (mSim2 != null)
                getPreferenceScreen().removePreference(mSim2);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        // The cast expects every clicked preference to be a card row, and each row carries the
        // slot id given in init (0 or 1).
        int slotId = ((AdvancedEditorPreference) preference).getSlotId();
        if (mIntentPreference.equals("pref_key_edit_sim_smsc_address")) {
            Intent i = new Intent(this, SmscAddressSettingActivity.class);
            i.putExtra("slot_id", slotId);
            startActivity(i);
        } else if (mIntentPreference.equals("pref_key_manage_sim_messages")){
            Intent i = new Intent(this, ManageSimMessages.class);
            i.putExtra("Slot_id", slotId);
            startActivity(i);
        }
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

    @Override
    public String getSimName(int slotId) {
        return TelephonyManagerFactory.getTelephonyManager(this).getDisplayName(slotId);
    }

    @Override
    public String getSimNumber(int slotId) {
        return TelephonyManagerFactory.getTelephonyManager(this).getLine1Number(slotId);
    }

    @Override
    public int getSimColor(int slotId) {
        return TelephonyManagerFactory.getTelephonyManager(this).getColor(slotId);
    }

    /**
     * SimStateReceiver calls this with a broadcast slot id. The id is matched to a row by slot and
     * that row is redrawn; an id with no matching row is ignored.
     */
    final void updateSimState(int slotId) {
        AdvancedEditorPreference pref = null;
        if (mSim1 != null && slotId == mSim1.getSlotId())
            pref = mSim1;
        else if (mSim2 != null && slotId == mSim2.getSlotId())
            pref = mSim2;
        if (pref != null)
            pref.notifyChanged();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered here and unregistered in onStop so that broadcasts arrive only while the
        // screen is started; the two calls must stay paired, or unregisterReceiver throws.
        IntentFilter intent = new IntentFilter("android.intent.action.SIM_INDICATOR_STATE_CHANGED");
        registerReceiver(mSimReceiver, intent);
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(mSimReceiver);
    }
}
