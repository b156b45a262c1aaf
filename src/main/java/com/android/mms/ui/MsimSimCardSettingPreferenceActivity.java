/*
 * Manages a settings screen for a per-slot SIM nickname and phone number, all kept in one named
 * shared-preferences file. onCreate fills any empty nickname from the inserted card's display
 * name, recording that card's ICC ID, or from a hint string when the slot is empty. It starts a
 * background CloudClient lookup for any empty phone number, and a non-empty result is saved and
 * shown. Tapping a preference opens an edit dialog that saves the trimmed text and refreshes the
 * summary. Static helpers let other code read a nickname with a display-name fallback, and blank a
 * slot's nickname and phone once a different card is seen.
 */
package com.android.mms.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import ixtavex.android.preference.BasePreferenceActivity;
import android.widget.EditText;

import com.miui.mmslite.R;
import com.xiaomi.channel.tools.AsyncTaskUtils;
import com.xiaomi.mms.utils.log.LogHelper;

import mifx.miui.msim.MsimMiuiUtils;
import mifx.miui.msim.manager.SimTelephonyApi;
import mifx.miui.msim.manager.TelephonyManagerFactory;
import mifx.miui.net.CloudClient;

public class MsimSimCardSettingPreferenceActivity extends BasePreferenceActivity{

    public static final String PREF_KEY_SIMCARD_1_NICKNAME = "pref_key_simcard_1_nickname";
    public static final String PREF_KEY_SIMCARD_2_NICKNAME = "pref_key_simcard_2_nickname";
    public static final String PREF_KEY_SIMCARD_1_PHONE = "pref_key_simcard_1_phone";
    public static final String PREF_KEY_SIMCARD_2_PHONE = "pref_key_simcard_2_phone";

    // Keys storing the ICC ID of the card the nickname/phone belong to
    private static final String PREF_KEY_SIMCARD_1 = "pref_key_simcard_1";
    private static final String PREF_KEY_SIMCARD_2 = "pref_key_simcard_2";

    /**
     * Maximum character counts passed to InputFilter.LengthFilter in showAlertDialog; they cap
     * typed length only and do not check the content.
     */
    private static final int PHONENUMBER_INPUT_LIMIT = 11;
    private static final int NICKNAME_INPUT_LIMIT = 12;

    private Preference mFirstSimCardNickNamePref;
    private Preference mSecondSimCardNickNamePref;
    private Preference mFirstSimCardPhonePref;
    private Preference mSecondSimCardPhonePref;
    private PreferenceManager mPreferenceManager;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        mPreferenceManager = getPreferenceManager();
        // This file name must stay identical to the literal used by the static helpers below, or
        // they would read a different preferences file than the one this screen edits.
        mPreferenceManager.setSharedPreferencesName("com.miui.mmslite_mms_preferences");
        addPreferencesFromResource(R.xml.sim_card_setting_preference);
        // Each key must exist in the inflated XML; otherwise findPreference returns null and the
        // later setSummary calls throw.
        mFirstSimCardNickNamePref = findPreference(PREF_KEY_SIMCARD_1_NICKNAME);
        mFirstSimCardPhonePref = findPreference(PREF_KEY_SIMCARD_1_PHONE);
        mSecondSimCardNickNamePref = findPreference(PREF_KEY_SIMCARD_2_NICKNAME);
        mSecondSimCardPhonePref = findPreference(PREF_KEY_SIMCARD_2_PHONE);

        SimTelephonyApi simApi = TelephonyManagerFactory.getTelephonyManager(this);
        String firstSimNickName = loadPrefSummary(PREF_KEY_SIMCARD_1_NICKNAME, "");
        String secondSimNickName = "";
        // The hint string chosen when no card is present is persisted as the nickname too, so
        // later opens read it back as a stored value instead of re-querying the slot.
        if (TextUtils.isEmpty(firstSimNickName)) {
            if (simApi.isSimInserted(0)) {
                firstSimNickName = simApi.getDisplayName(0);
                persist(PREF_KEY_SIMCARD_1, MsimMiuiUtils.getInstance().getIccIdBySlot(0));
            } else {
                firstSimNickName = getString(R.string.simcard_1_setting_nickname_hint);
            }
            persist(PREF_KEY_SIMCARD_1_NICKNAME, firstSimNickName);
        }
        mFirstSimCardNickNamePref.setSummary(firstSimNickName);
        secondSimNickName = loadPrefSummary(PREF_KEY_SIMCARD_2_NICKNAME, "");
        if (TextUtils.isEmpty(secondSimNickName)) {
            if (simApi.isSimInserted(1)) {
                secondSimNickName = simApi.getDisplayName(1);
                persist(PREF_KEY_SIMCARD_2, MsimMiuiUtils.getInstance().getIccIdBySlot(1));
            } else {
                secondSimNickName = getString(R.string.simcard_2_setting_nickname_hint);
            }
            persist(PREF_KEY_SIMCARD_2_NICKNAME, secondSimNickName);
        }
        mSecondSimCardNickNamePref.setSummary(secondSimNickName);
        String firstSimPhoneNumber = loadPrefSummary(PREF_KEY_SIMCARD_1_PHONE, "");
        String secondSimPhoneNumber = "";

        // The summary is set to the empty stored value right away; the async lookup may fill it in
        // later through updatePrefSummaryStatus.
        if (TextUtils.isEmpty(firstSimPhoneNumber)) {
            tryGetActivatePhoneNumberAsync(PREF_KEY_SIMCARD_1_PHONE, 0);
        }
        mFirstSimCardPhonePref.setSummary(firstSimPhoneNumber);
        secondSimPhoneNumber = loadPrefSummary(PREF_KEY_SIMCARD_2_PHONE, "");
        if (TextUtils.isEmpty(secondSimPhoneNumber)) {
            tryGetActivatePhoneNumberAsync(PREF_KEY_SIMCARD_2_PHONE, 1);
        }
        mSecondSimCardPhonePref.setSummary(secondSimPhoneNumber);
    }

    /**
     * Runs the lookup off the UI thread and delivers its result to onPostExecute on the UI thread,
     * where the number is persisted before the summary changes. An empty or null result leaves
     * both the preference and the summary untouched.
     */
    private void tryGetActivatePhoneNumberAsync(final String key, final int simIndex) {
        AsyncTaskUtils.executeOnPoolOne(new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... arg0) {
                String phone = null;
                try {
                    // A failure in the call, a wrong result type or a missing result all land in
                    // the catch, so the task returns null instead of crashing.
                    phone = ((Bundle) CloudClient.getInstance(MsimSimCardSettingPreferenceActivity.this)
                        .getActivatedPhoneNumber(simIndex).getResult()).getString("activate_phone");
                } catch (Exception e) {
                    LogHelper.error("MsimSimCardPref", "try get activate phone number error" + e.toString());
                }
                return phone;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                if (!TextUtils.isEmpty(result)) {
                    persist(key, result);
                    updatePrefSummaryStatus(key, result);
                }
            }

        }, new Void[0]);
    }

    /**
     * Matches the clicked preference by identity to pick the key and the limits: nicknames get 12
     * characters, and phone numbers get 11 characters with a phone keypad. Returning false leaves
     * default click handling in place.
     */
    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, final Preference preference) {
        if (mFirstSimCardNickNamePref == preference) {
            String dialogTitle = getString(R.string.edit_simcard_nickname);
            showAlertDialog(dialogTitle, PREF_KEY_SIMCARD_1_NICKNAME, NICKNAME_INPUT_LIMIT, false);
        } else if (mFirstSimCardPhonePref == preference) {
            String dialogTitle = getString(R.string.edit_simcard_phone);
            showAlertDialog(dialogTitle, PREF_KEY_SIMCARD_1_PHONE, PHONENUMBER_INPUT_LIMIT, true);
        } else if (mSecondSimCardNickNamePref == preference) {
            String dialogTitle = getString(R.string.edit_simcard_nickname);
            showAlertDialog(dialogTitle, PREF_KEY_SIMCARD_2_NICKNAME, NICKNAME_INPUT_LIMIT, false);
        } else if (mSecondSimCardPhonePref == preference) {
            String dialogTitle = getString(R.string.edit_simcard_phone);
            showAlertDialog(dialogTitle, PREF_KEY_SIMCARD_2_PHONE, PHONENUMBER_INPUT_LIMIT, true);
        }
        return false;
    }

    /**
     * commit() writes synchronously and reports success, and the dialog relies on that result to
     * decide whether to update the summary. Note that onCreate calls this on the UI thread.
     */
    final boolean persist(String key, String value) {
        return mPreferenceManager.getSharedPreferences().edit()
        .putString(key, value)
        .commit();
    }

    /**
     * Every caller passes "" as the default, so a missing key and an explicitly blanked key look
     * the same to onCreate and both trigger refilling.
     */
    private String loadPrefSummary(String key, String defaultValue) {
        String str;
        str = mPreferenceManager.getSharedPreferences().getString(key, defaultValue);
        return  str;
    }

    /**
     * Keys that match none of the four displayed preferences, such as the ICC ID keys, are
     * silently ignored.
     */
    final void updatePrefSummaryStatus(String key, String summary) {
        if (key.equals(MsimSimCardSettingPreferenceActivity.PREF_KEY_SIMCARD_1_NICKNAME)) {
            mFirstSimCardNickNamePref.setSummary(summary);
        } else if (key.equals(MsimSimCardSettingPreferenceActivity.PREF_KEY_SIMCARD_1_PHONE)) {
            mFirstSimCardPhonePref.setSummary(summary);
        } else if (key.equals(MsimSimCardSettingPreferenceActivity.PREF_KEY_SIMCARD_2_NICKNAME)) {
            mSecondSimCardNickNamePref.setSummary(summary);
        } else if (key.equals(MsimSimCardSettingPreferenceActivity.PREF_KEY_SIMCARD_2_PHONE)) {
            mSecondSimCardPhonePref.setSummary(summary);
        }
    }

    /**
     * The editor opens prefilled with the stored value and the cursor at its end. A lengthLimit of
     * 0 or 1 skips the length filter entirely.
     */
    private void showAlertDialog(String dialogTitle, final String prefKey,
            int lengthLimit, boolean isPhoneNumberInput) {
        final View dialogContent = LayoutInflater.from(this).inflate(R.layout.fw_input_dialog, null);
        final EditText et = (EditText) dialogContent.findViewById(R.id.edit_text);
        et.setText(loadPrefSummary(prefKey, ""));
        et.setSelection(et.getText().length());
        if (lengthLimit > 1) {
            et.setFilters(new InputFilter[] {new InputFilter.LengthFilter(lengthLimit)});
        }
        if (isPhoneNumberInput) {
            et.setInputType(InputType.TYPE_CLASS_PHONE);
        }

        new ixtavex.android.app.AlertDialogBuilder(this)
        .setView(dialogContent)
        .setCancelable(true)
        .setTitle(dialogTitle)
        .setNegativeButton(android.R.string.cancel, null)
        .setPositiveButton(R.string.dlg_keyword_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Input is trimmed before checking, so "  Work  " is saved as "Work", and
                // whitespace-only input shows the invalid toast without saving anything.
                String text = et.getText().toString().trim();
                if (!TextUtils.isEmpty(text)) {
                    if (persist(prefKey, text)) {
                        updatePrefSummaryStatus(prefKey, text);
                    }
                } else {
                    Toast.makeText(MsimSimCardSettingPreferenceActivity.this,
                            R.string.toast_keyword_invalid,
                            Toast.LENGTH_SHORT).show();
                }
            }
        }).show();
    }

    /**
     * Returns the stored nickname, otherwise the display name of the card in that slot, otherwise
     * "". Unlike onCreate, it never persists the fallback.
     */
    public static String getDualSimCardNickName(Context context, String key, int slot) {
        String nickname = context.getSharedPreferences("com.miui.mmslite_mms_preferences",
                Context.MODE_PRIVATE).getString(key, "");
        if (TextUtils.isEmpty(nickname)) {
            SimTelephonyApi simApi = TelephonyManagerFactory.getTelephonyManager(context);
            if(simApi.isSimInserted(slot)){
                nickname = simApi.getDisplayName(slot);
            }
        }
        return nickname;
    }

    // Clears the stored nickname and phone when a different card is now in the slot
    public static void cleanUpPrefIfNeed(Context context, int slotId, String simstatus) {
        // Acts only on the "LOADED" or "READY" states. An empty stored ICC ID means none was ever
        // recorded for the slot, so nothing is cleared.
        if (!TextUtils.isEmpty(simstatus) &&
                (simstatus.equals("LOADED") || simstatus.equals("READY"))) {
            SharedPreferences pref = context.getSharedPreferences("com.miui.mmslite_mms_preferences", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            String currentStoreIccid;
            String currentIccId = MsimMiuiUtils.getInstance().getIccIdBySlot(slotId);
            // Only slots 0 and 1 are handled; any other slotId does nothing.
            if (slotId == 0) {
                currentStoreIccid = pref.getString(PREF_KEY_SIMCARD_1, "");
                if (!TextUtils.isEmpty(currentStoreIccid) && !currentStoreIccid.equals(currentIccId)) {
                    // The values are set to "" rather than removed, which the next onCreate treats
                    // as empty and refills. Both commits go through the same editor, so the second
                    // one writes the pending nickname change again alongside the phone. The stored
                    // ICC ID is not updated here; onCreate records the new card's ID when it
                    // refills the nickname.
                    editor.putString(PREF_KEY_SIMCARD_1_NICKNAME, "").commit();
                    editor.putString(PREF_KEY_SIMCARD_1_PHONE, "").commit();
                }
            } else if (1 == slotId) {
                currentStoreIccid = pref.getString(PREF_KEY_SIMCARD_2, "");
                if (!TextUtils.isEmpty(currentStoreIccid) && !currentStoreIccid.equals(currentIccId)) {
                    editor.putString(PREF_KEY_SIMCARD_2_NICKNAME, "").commit();
                    editor.putString(PREF_KEY_SIMCARD_2_PHONE, "").commit();
                }
            }
        }
    }
}
