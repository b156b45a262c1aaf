/*
 * Runs a settings screen for finance reports. The screen holds a preference fragment that puts its
 * preferences into this activity's fields, a button that clears reports, and a checkbox that
 * chooses whether local reports are cleared too. On each resume the activity looks up the Xiaomi
 * account and listens for sync status changes, and every change refreshes the upload preference's
 * sync state on the main thread. Tapping the upload preference either starts a login for a result
 * or opens the sync settings. A successful login turns on sync for the finance provider authority.
 * The fragment's onCreate must run before onResume, because fetchAccount uses mUploadUserdataPref.
 */
package com.android.mms.ui;

import android.accounts.Account;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SyncInfo;
import android.content.SyncStatusObserver;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import ixtavex.android.app.ActionBarActivity;
import ixtavex.android.app.AlertDialogBuilder;

import com.miui.mmslite.R;
import com.xiaomi.mms.ui.SimpleWebViewActivity;
import com.xiaomi.mms.utils.log.LogHelper;
import com.xiaomi.mmslite.xmsf.account.cloud.AccountUtils;
import com.xiaomi.mmslite.xmsf.account.cloud.FragmentSwitcher;
import com.xiaomi.mmslite.xmsf.account.ui.MiCloudDialogs;
import com.xiaomi.mmslite.xmsf.account.ui.TwoLevelSyncStatePreference;

import java.util.List;

import mifx.miui.account.AccountHelper;
import mifx.miui.msim.manager.SimTelephonyApi;
import mifx.miui.msim.manager.TelephonyManagerFactory;
import mifx.miui.provider.FinanceContract;
import mifx.miui.util.MiCloudSyncUtils;
import mifx.miui.widget.V6CheckBoxPreference;

/**
 * MIUI finance message.
 */
public class UserExperiencePrefActivity extends ActionBarActivity
        implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener,
        CompoundButton.OnCheckedChangeListener {

    /**
     * Request code for the login activity; onActivityResult handles only this code.
     */
    private static final int ACCOUNT_LOGIN = 0;

    private static final boolean DEBUG = false;

    // The key of preference.
    public static final String PREF_KEY_AGGREMENT = "pref_key_user_plan_agreement";
    /**
     * Keys that UserPrefFragment looks up in the preference XML; it stores the matching
     * preferences in the fields below.
     */
    public static final String PREF_KEY_UPLOAD_USERDATA = "pref_key_upload_userdata";
    public static final String PREF_KEY_USER_EXPERIENCE = "pref_key_user_experience";

    // User behavior preference.
    V6CheckBoxPreference mUserExperiencePref;
    /**
     * Set by UserPrefFragment.onCreate, not by this activity.
     */
    TwoLevelSyncStatePreference mUploadUserdataPref;

    /**
     * Null when no Xiaomi account is found; looked up again on every resume and after a login.
     */
    Account mAccount;
    Preference mUEAgrement;

    /**
     * Action put on the sync settings intent in gotoFinanceSetting.
     */
    public static final String ACTION_FINANCE_SYNC =
            "com.xiaomi.mms.providers.FinanceProvider.SYNC_SETTINGS";

    private Button mClearBtn;

    private CheckBox mLocalDataCB;

    private TextView mClearExplain;

    private UserPrefFragment mUserPrefFragment;

    /**
     * Created in onCreate on the main thread; the sync observer posts its refreshes through it.
     */
    Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_experience_pref);

        FragmentManager fm = getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        mUserPrefFragment = new UserPrefFragment(this);
        FragmentSwitcher.showFragment(fm, R.id.fragment_container, mUserPrefFragment);
        transaction.commitAllowingStateLoss();
        // Runs pending fragment work now, so the fragment's onCreate has filled in the preference
        // fields before onResume calls fetchAccount.
        fm.executePendingTransactions();

        mClearBtn = (Button) findViewById(R.id.clear_btn);
        mClearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showClearDialog();
            }
        });
        // This activity's onCheckedChanged switches the clear explanation text to match the
        // checkbox.
        getLocalDataCB().setOnCheckedChangeListener(this);
        mHandler = new Handler();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Listens for active, pending and settings sync changes; the handle is kept so onPause can
        // remove the listener.
        mStatusChangeListenerHandle = ContentResolver.addStatusChangeListener(
                ContentResolver.SYNC_OBSERVER_TYPE_ACTIVE |
                        ContentResolver.SYNC_OBSERVER_TYPE_PENDING |
                        ContentResolver.SYNC_OBSERVER_TYPE_SETTINGS,
                mSyncStatusObserver);
        // Looking the account up on each resume picks up an account that was added while the
        // screen was hidden.
        fetchAccount();
    }

    @Override
    public void onPause() {
        ContentResolver.removeStatusChangeListener(mStatusChangeListenerHandle);
        super.onPause();
    }

    /**
     * With no account the upload summary says MiCloud is needed; with an account the summary is
     * cleared, the preference is bound to the account and its sync state is refreshed.
     */
    private void fetchAccount() {
        mAccount = AccountHelper.findXiaomiAccount(this);
        if(mAccount == null) {
            mUploadUserdataPref.setSummary(R.string.need_micloud);
        } else {
            mUploadUserdataPref.setSummary(null);
            attachUploadPrefInfo(mAccount);
            setFeedsState();
        }
    }

    /**
     * Looks the view up once and caches it.
     */
    final CheckBox getLocalDataCB() {
        if(mLocalDataCB == null) {
            mLocalDataCB = (CheckBox) findViewById(R.id.local_data);
        }
        return mLocalDataCB;
    }

    private TextView getClearExplain() {
        if(mClearExplain == null) {
            mClearExplain = (TextView) findViewById(R.id.clearall_explain);
        }
        return mClearExplain;
    }

    /**
     * Does nothing without an account. noSimCard is true only when neither SIM slot 0 nor slot 1
     * holds a card, and it is checked only when the authority is a MiCloud sync provider; for any
     * other authority false is passed.
     */
    final void setFeedsState() {
        if(mAccount != null) {
            List<SyncInfo> syncs = ContentResolver.getCurrentSyncs();
            TwoLevelSyncStatePreference pref = mUploadUserdataPref;
            final String authority = pref.getAuthority();
            if(MiCloudSyncUtils.isSyncProvider(authority)) {
                SimTelephonyApi sim = TelephonyManagerFactory.getTelephonyManager(this);
                boolean noSimCard = !sim.isSimInserted(0) && !sim.isSimInserted(1);
                MiCloudDialogs.updateSyncPreference(this, syncs, noSimCard, pref);
            } else {
                MiCloudDialogs.updateSyncPreference(this, syncs, false, pref);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch(requestCode) {
            case ACCOUNT_LOGIN: {
                if(resultCode == RESULT_OK) {
                    // The account is looked up again because the login may have just created it;
                    // sync is enabled and the settings opened only if an account is now found.
                    fetchAccount();
                    if(mAccount != null) {
                        LogHelper.v("MiNGActivity", "Opens sync on login.");
                        enableFinanceSync(mAccount);
                        gotoFinanceSetting();
                    }
                }
            } break;
        }
    }

    /**
     * Shows a confirmation dialog. On "yes" it clears reports and closes the activity; "no" only
     * dismisses the dialog.
     */
    final void showClearDialog() {
        final AlertDialogBuilder builder = new AlertDialogBuilder(this);
        builder.setTitle(R.string.confirm_finance_clearall);
        builder.setMessage(R.string.finance_clearall_explain);
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 2 means local reports are deleted too (checkbox ticked); 1 means they are not.
                // For example, ticked gives delFlag 2, so the local delete runs and the user
                // experience box is unchecked later.
                int delFlag = getLocalDataCB().isChecked() ? 2 : 1;
                if(2 == delFlag) {
                    // Deletes all finance report from content provider
                    Uri uri = Uri.withAppendedPath(FinanceContract.CONTENT_URI, "report");
                    int deleted = getContentResolver().delete(uri, null, null);
                    MiCloudSyncUtils.requestOrCancelSync(
                            mAccount, "com.xiaomi.mms.providers.FinanceProvider", true);
                    LogHelper.v("MiNGActivity", "Deletes " + deleted + " local report items. ");
                }
                // The syncer path runs only with an account. A provider marked not syncable (0) is
                // made syncable, then any pending sync is cancelled. The flag and time are written
                // after that cancel and before a new sync is requested, so the requested sync is
                // queued only after they are set.
                if(mAccount != null) {
                    if(ContentResolver.getIsSyncable(
                            mAccount, "com.xiaomi.mms.providers.FinanceProvider") == 0) {
                        ContentResolver.setIsSyncable(
                                mAccount, "com.xiaomi.mms.providers.FinanceProvider", 1);
                    }
                    MiCloudSyncUtils.requestOrCancelSync(
                            mAccount, "com.xiaomi.mms.providers.FinanceProvider", false);
                    LogHelper.v("MiNGActivity",
                            "Deletes finance reports using syncer. delFlag=" + delFlag);
                    Settings.System.putInt(getContentResolver(),"deleteFlag",delFlag);
                    Settings.System.putLong(getContentResolver(),"deleteDate",
                            System.currentTimeMillis());
                    MiCloudSyncUtils.requestOrCancelSync(
                            mAccount, "com.xiaomi.mms.providers.FinanceProvider", true);
                }
                if(2 == delFlag) {
                    // setChecked does not call the change listener, so disableFinanceSync is not
                    // run here.
                    mUserExperiencePref.setChecked(false);
                }
                finish();
            }
        });
        builder.setNegativeButton(R.string.no, null);
        builder.show();
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Returns true only for the upload preference; the agreement click starts its web page but
        // still returns false.
        boolean ret = false;
        if(preference == mUploadUserdataPref) {
            if(mAccount == null) {
                // The login result comes back to onActivityResult with ACCOUNT_LOGIN.
                startActivityForResult(UserExperienceActivity.getLoginIntent(), ACCOUNT_LOGIN);
            } else {
                gotoFinanceSetting();
            }
            ret = true;
        }else if(preference == mUEAgrement){
            Intent intent = new Intent(this, SimpleWebViewActivity.class);
            intent.putExtra("url", getString(R.string.user_agreement_url));
            intent.putExtra("title", getString(R.string.mx_user_experience));
            startActivity(intent);
        }
        return ret;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if(preference == mUserExperiencePref) {
            boolean enabled = (Boolean) newValue;
            LogHelper.v("MiNGActivity", "Switches user experience to " + enabled);
            // Turning the switch off disables sync when there is an account; turning it on does
            // not enable sync. Returning true lets the new value be saved.
            if(!enabled && mAccount != null) {
                disableFinanceSync(mAccount);
            }
            setFeedsState();
        }
        return true;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView == getLocalDataCB()) {
            if (!isChecked) {
                getClearExplain().setText(R.string.finance_clearall_btn_explain_exclude_local);
            } else {
                getClearExplain().setText(R.string.finance_clearall_btn_explain);
            }
        }
    }

    /**
     * Binds the upload preference to the account, and uses the finance provider authority as both
     * its key and its authority, so setFeedsState reads that authority from it.
     */
    private void attachUploadPrefInfo(Account account) {
        final Intent intent = AccountUtils.getSyncSettingsIntent(this,
                account, "com.xiaomi.mms.providers.FinanceProvider");
        TwoLevelSyncStatePreference preference = mUploadUserdataPref;
        preference.setAccount(account);
        preference.setKey("com.xiaomi.mms.providers.FinanceProvider");
        preference.setAuthority("com.xiaomi.mms.providers.FinanceProvider");
        preference.setIntent(intent);
    }

    /**
     * A syncable state of 0 or below is raised to 1; then automatic sync is turned on and a sync
     * is requested. showClearDialog raises the state only when it is exactly 0.
     */
    static void enableFinanceSync(Account account) {
        if(ContentResolver.getIsSyncable(account, "com.xiaomi.mms.providers.FinanceProvider") <= 0) {
            ContentResolver.setIsSyncable(account, "com.xiaomi.mms.providers.FinanceProvider", 1);
        }
        ContentResolver.setSyncAutomatically(account, "com.xiaomi.mms.providers.FinanceProvider", true);
        MiCloudSyncUtils.requestOrCancelSync(account, "com.xiaomi.mms.providers.FinanceProvider", true);
    }

    /**
     * Cancels any sync first, then marks the provider not syncable and turns automatic sync off.
     */
    static void disableFinanceSync(Account account) {
        MiCloudSyncUtils.requestOrCancelSync(account, "com.xiaomi.mms.providers.FinanceProvider", false);
        ContentResolver.setIsSyncable(account, "com.xiaomi.mms.providers.FinanceProvider", 0);
        ContentResolver.setSyncAutomatically(account, "com.xiaomi.mms.providers.FinanceProvider", false);
    }
    /**
     * Uses mAccount; both callers reach it only when mAccount is non-null.
     */
    private void gotoFinanceSetting(){
        Intent i = AccountUtils.getSyncSettingsIntent(
                this, mAccount, "com.xiaomi.mms.providers.FinanceProvider");
        i.setAction(ACTION_FINANCE_SYNC);
        startActivity(i);
    }
    private Object mStatusChangeListenerHandle;
    /**
     * Posts each change to mHandler, so setFeedsState and its preference updates run on the main
     * thread.
     */
    private SyncStatusObserver mSyncStatusObserver = new SyncStatusObserver() {
        @Override
        public void onStatusChanged(int which) {
            mHandler.post(new Runnable() {
                public void run() {
                    setFeedsState();
                }
            });
        }
    };

    /**
     * Loads the preference XML and puts its three preferences, with the activity as their
     * listener, into the activity's fields.
     */
    public static class UserPrefFragment extends PreferenceFragment {

        UserExperiencePrefActivity activity;

        /**
         * Needed so the framework can recreate the fragment; onCreate fills in activity from
         * getActivity either way.
         */
        public UserPrefFragment() {
        }

        public UserPrefFragment(UserExperiencePrefActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Read from getActivity so a fragment made with the no-arg constructor still reaches
            // its activity.
            activity = (UserExperiencePrefActivity) getActivity();
            // Same shared preferences file as UserInterfacePreferenceActivity.
            this.getPreferenceManager().setSharedPreferencesName("com.miui.mmslite_mms_preferences");
            addPreferencesFromResource(R.xml.user_experience_preferences);

            activity.mUserExperiencePref = (V6CheckBoxPreference) findPreference(
                    UserExperiencePrefActivity.PREF_KEY_USER_EXPERIENCE);
            activity.mUserExperiencePref.setOnPreferenceChangeListener(activity);
            activity.mUploadUserdataPref = (TwoLevelSyncStatePreference) findPreference(
                    UserExperiencePrefActivity.PREF_KEY_UPLOAD_USERDATA);
            activity.mUploadUserdataPref.setOnPreferenceClickListener(activity);

            activity.mUEAgrement = findPreference(UserExperiencePrefActivity.PREF_KEY_AGGREMENT);
            activity.mUEAgrement.setOnPreferenceClickListener(activity);
        }

        @Override
        public View onCreateView(
                LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            View ret = super.onCreateView(inflater, container, savedInstanceState);
            ListView listView = (ListView) ret.findViewById(android.R.id.list);
            // A transparent selector and zero padding remove the list's highlight and inset.
            listView.setSelector(new ColorDrawable(0));
            listView.setPadding(0, 0, 0, 0);
            return ret;
        }

    }
}
