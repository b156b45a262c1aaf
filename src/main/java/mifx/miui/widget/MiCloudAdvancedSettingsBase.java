/*
 * Runs a settings screen that turns cloud sync on or off for one account and authority, through
 * either one main switch or one switch per SIM slot, and keeps those switches matched to the
 * system sync state. onCreate loads the subclass's preference XML and removes either the per-SIM
 * entries or, with both SIMs in and activation needed, the main entry. handleIntent then hands the
 * launching intent's account and authority to whichever entries remain. The slot-indexed arrays
 * mActivateStatus and mSimInsertStates are shared by the broadcast receiver, the activate-status
 * task and updateSyncState, which redraws only while the activity is resumed. A click goes through
 * handleSyncPrefClick, which may run CheckPhoneTask before enableSync writes the sync settings and
 * requests or cancels a sync.
 */
package mifx.miui.widget;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.OnAccountsUpdateListener;
import android.app.ActionBar;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SyncAdapterType;
import android.content.SyncInfo;
import android.content.SyncStatusObserver;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.MenuItem;

import ixtavex.android.preference.BasePreferenceActivity;

import com.android.internal.util.ArrayUtils;
import com.miui.mmslite.R;
import com.xiaomi.channel.tools.AsyncTaskUtils;
import com.xiaomi.mms.utils.log.LogHelper;

import java.util.List;

import mifx.miui.msim.manager.SimTelephonyApi;
import mifx.miui.msim.manager.TelephonyManagerFactory;
import mifx.miui.net.CloudClient;
import mifx.miui.net.ResultFuture2;
import mifx.miui.util.MiCloudSyncUtils;

//云同步高级设置的基类
public abstract class MiCloudAdvancedSettingsBase extends BasePreferenceActivity implements OnAccountsUpdateListener {
    /**
     * Returned by the activate-status task when a lookup throws; onPostExecute then finishes the
     * activity.
     */
    private static final int ACTIVATE_STATUS_ERROR = 0;//状态错误

    /**
     * Returned by the activate-status task when every lookup succeeded, and used as the default
     * when a broadcast lacks an activate_status extra.
     */
    private static final int ACTIVATE_STATUS_NONE = -1;//无状态

    /**
     * Only registered for when needActivate is true; the receiver reads its activate_status and
     * sim_index extras.
     */
    public static final String ACTION_ACTIVATE_STATUS_CHANGED = "com.xiaomi.mmslite.xmsf.action.ACTIVATE_STATUS_CHANGED";

    private static final String TAG = "MiCloudAdvancedSettingsBase";

    /**
     * Set by handleIntent; onAccountsUpdated finishes the activity once this account is no longer
     * among the device accounts.
     */
    private Account mAccount;//账户对象

    CloudClient mCloudManager;//云中心

    private PreferenceCategory mSyncPrefCategory;//同步列表

    /**
     * Set to null in onCreate when both SIMs are inserted, both per-SIM entries exist and
     * activation is needed; later code branches on this null to tell whether the per-SIM entries
     * are in use.
     */
    SyncStatePreference mMainSyncPref;//同步状态

    /**
     * Null when the subclass gives no key, or when onCreate removed it because not both SIMs were
     * inserted.
     */
    SyncStatePreference mSim1SyncPref;//SIM1的同步列表

    /**
     * Null under the same conditions as mSim1SyncPref, checked for slot 1.
     */
    SyncStatePreference mSim2SyncPref;//SIM2的同步列表

    //用于回到主线程刷新同步状态
    final Handler mHandler = new Handler();

    //接收激活状态、SIM状态和同步完成的广播，并刷新对应SIM的同步状态
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        // Each of the three actions reads sim_index with a default of 0, drops an index outside
        // the state arrays, and then redraws that slot. For example, sim_index 1 with
        // activate_status 2 stores 2 in mActivateStatus[1] and calls updateSyncState(1). A
        // broadcast without activate_status stores -1.
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if (ACTION_ACTIVATE_STATUS_CHANGED.equals(action)) {
                    int statusExtra = intent.getIntExtra(
                            "activate_status",
                            ACTIVATE_STATUS_NONE);
                    int simIndex = intent.getIntExtra(
                            "sim_index",
                            0);
                    Log.d(TAG, "onActivate status changed: " + statusExtra);
                    if (!isValidSimIndex(simIndex)) {
                        Log.w(TAG, "invalid sim index: " + simIndex);
                        return;
                    }
                    mActivateStatus[simIndex] = statusExtra;
                    updateSyncState(simIndex);
                } else if ("com.xiaomi.mmslite.xmsf.action.MICLOUD_SIM_STATE_CHANGED".equals(action)) {
                    int simIndex = intent.getIntExtra(
                            "sim_index",
                            0);
                    boolean simInsertState = intent.getBooleanExtra("sim_inserted", false);
                    if (!isValidSimIndex(simIndex)) {
                        Log.w(TAG, "invalid sim index: " + simIndex);
                        return;
                    }
                    mSimInsertStates[simIndex] = simInsertState;
                    updateSyncState(simIndex);
                } else if ("miui.intent.action.MICLOUD_SYNC_COMPLETE".equals(action)) {
                    int simIndex = intent.getIntExtra("sim_index",
                            0);
                    if (!isValidSimIndex(simIndex)) {
                        Log.w(TAG, "invalid sim index: " + simIndex);
                        return;
                    }
                    updateSyncState(simIndex);
                }
            }
        }
    };

    /**
     * Stays null when needActivate is false; onResume and onPause both test it, so the receiver is
     * registered and unregistered under the same condition.
     */
    private IntentFilter mIntentFilter;//过滤器对象

    /**
     * Checks the index against both arrays because they can differ in length: mActivateStatus has
     * one entry per phone slot, while mSimInsertStates always has two. With a phone count of 1,
     * index 1 is rejected.
     */
    private boolean isValidSimIndex(int simIndex) {
        return simIndex >= 0
                && mActivateStatus != null && simIndex < mActivateStatus.length
                && mSimInsertStates != null && simIndex < mSimInsertStates.length;
    }

    /**
     * setPreferenceFile runs before the XML is inflated. handleIntent runs only after unused
     * entries are removed, so only the remaining entries get the account and authority.
     * handleIntent throws IllegalStateException when either extra is missing, which aborts
     * creation.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPreferenceFile();//由子类指定偏好文件
        mCloudManager = CloudClient.getInstance(this);
        addPreferencesFromResource(getPreferencesResourceId());

        if (getSyncPreferenceCategoryKey() != null) {
            mSyncPrefCategory = (PreferenceCategory) findPreference(getSyncPreferenceCategoryKey());
        }
        // The cast requires the XML entry under this key to be a SyncStatePreference.
        mMainSyncPref = (SyncStatePreference) findPreference(getMainSyncPreferenceKey());

        SimTelephonyApi telephonyManager = TelephonyManagerFactory.getTelephonyManager(this);
        String key = getSim1SyncPreferenceKey();
        if (key != null) {
            mSim1SyncPref = (SyncStatePreference) findPreference(key);
            // A positive slot-state value is set as the entry's icon; zero or below leaves the
            // icon from the XML.
            int icon = telephonyManager.getSimSlotState(0);
            if (icon > 0) {
                mSim1SyncPref.setIcon(icon);
            }
        }
        key = getSim2SyncPreferenceKey();

        if (key != null) {
            mSim2SyncPref = (SyncStatePreference) findPreference(key);
            int icon = telephonyManager.getSimSlotState(1);
            if (icon > 0) {
                mSim2SyncPref.setIcon(icon);
            }
        }

        // Entries start at 0, not 1, so no slot counts as activating in updateSyncState until the
        // task or a broadcast reports a status.
        mActivateStatus = new int[telephonyManager.getPhoneCount()];
        // Always two entries, for slots 0 and 1, whatever the phone count.
        mSimInsertStates = new boolean[]{
                telephonyManager.isSimInserted(0),
                telephonyManager.isSimInserted(1)};
        mSimCount = telephonyManager.getPhoneCount();
        PreferenceScreen preferenceScreen = getPreferenceScreen();
        // With both SIMs inserted, the per-SIM entries stay, and the main entry goes only when
        // activation is needed. With zero or one SIM, both per-SIM entries go and the main entry
        // covers everything. Each removal is tried on the screen and the category because the
        // entry may sit directly under either.
        if (mSimInsertStates[0] && mSimInsertStates[1]) {
            if (mSim1SyncPref != null && mSim2SyncPref != null) {
                if (needActivate()) {
                    preferenceScreen.removePreference(mMainSyncPref);
                    if (mSyncPrefCategory != null) {
                        mSyncPrefCategory.removePreference(mMainSyncPref);
                    }
                    mMainSyncPref = null;
                }
            }
        } else {
            if (mSim1SyncPref != null) {
                preferenceScreen.removePreference(mSim1SyncPref);
                if (mSyncPrefCategory != null) {
                    mSyncPrefCategory.removePreference(mSim1SyncPref);
                }
                mSim1SyncPref = null;
            }
            if (mSim2SyncPref != null) {
                preferenceScreen.removePreference(mSim2SyncPref);
                if (mSyncPrefCategory != null) {
                    mSyncPrefCategory.removePreference(mSim2SyncPref);
                }
                mSim2SyncPref = null;
            }
        }
        // Handles only the intent that started the activity; later intents come through
        // onNewIntent.
        handleIntent();

        // The receiver itself is registered in onResume, and only when this filter exists.
        if (needActivate()) {//需要激活时才监听相关广播
            mIntentFilter = new IntentFilter();
            mIntentFilter.addAction(ACTION_ACTIVATE_STATUS_CHANGED);
            mIntentFilter.addAction("com.xiaomi.mmslite.xmsf.action.MICLOUD_SIM_STATE_CHANGED");
            mIntentFilter.addAction("miui.intent.action.MICLOUD_SYNC_COMPLETE");
        }
    }

    //菜单选择
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button is enabled in handleIntent; the item still goes to super, whose return
        // value is passed back.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;

            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        //监听同步设置、正在同步和同步状态的变化
        mStatusChangeListenerHandle = ContentResolver.addStatusChangeListener(
                13, mSyncStatusObserver);

        if (mIntentFilter != null) {
            registerReceiver(mReceiver, mIntentFilter);
        }

        if (needActivate()) {
            if (mGetActivateStatusTask == null || AsyncTask.Status.FINISHED == mGetActivateStatusTask.getStatus()) {
                // Publishes one (slot, status) pair per slot as it is fetched, so each slot
                // redraws on the main thread without waiting for the others.
                mGetActivateStatusTask = new AsyncTask<Void, Pair<Integer, Integer>, Integer>() {
                    @Override
                    protected Integer doInBackground(Void... params) {
                        SimTelephonyApi telephonyManager = TelephonyManagerFactory.getTelephonyManager(
                                MiCloudAdvancedSettingsBase.this);
                        for (int i = 0; i < telephonyManager.getPhoneCount(); i++) {
                            if (telephonyManager.getSimId(i) != null) {
                                ResultFuture2<Bundle> future = mCloudManager.getActivateInfo(i);
                                try {
                                    Bundle result = future.getResult();
                                    int status = result.getInt("activate_status");
                                    publishProgress(new Pair<Integer, Integer>(i, status));
                                } catch (Exception e) {
                                    LogHelper.error(TAG, "failed to get activate status", e);
                                    return ACTIVATE_STATUS_ERROR;
                                }
                            }
                        }
                        return ACTIVATE_STATUS_NONE;
                    }

                    @Override
                    protected void onPreExecute() {
                        // Runs on the main thread before the lookup starts and disables each entry
                        // that is present.
                        super.onPreExecute();
                        if (mMainSyncPref != null) {
                            mMainSyncPref.setEnabled(false);
                        }
                        if (mSim1SyncPref != null) {
                            mSim1SyncPref.setEnabled(false);
                        }
                        if (mSim2SyncPref != null) {
                            mSim2SyncPref.setEnabled(false);
                        }
                    }

                    @Override
                    protected void onProgressUpdate(Pair<Integer, Integer>... values) {
                        // The index comes from the doInBackground loop over the phone count. The
                        // insert flag is re-read from telephony here because it may have changed
                        // since onCreate.
                        Pair<Integer, Integer> value = values[0];
                        Integer index = value.first;
                        Integer status = value.second;
                        mActivateStatus[index] = status;
                        SimTelephonyApi telephonyManager = TelephonyManagerFactory.getTelephonyManager(
                                MiCloudAdvancedSettingsBase.this);

                        mSimInsertStates[index] = telephonyManager.isSimInserted(index);
                        updateSyncState(index);
                    }

                    @Override
                    protected void onPostExecute(Integer status) {
                        super.onPostExecute(status);
                        // Only the error result ends the screen; ACTIVATE_STATUS_NONE leaves it
                        // open with the statuses already published.
                        if (status == ACTIVATE_STATUS_ERROR) {
                            Log.w(TAG, "get error status: " + status);
                            finish();
                        }
                    }
                };
                // Executed with null parameters, which doInBackground ignores.
                AsyncTaskUtils.executeDefault(mGetActivateStatusTask, (Void[]) null);
            }
        }
        // Uses whatever statuses are already stored; the task's progress updates redraw the
        // affected slots again as results arrive.
        updateSyncStateForAllSim();
        processCheckPhoneResult();

        try {
            // Passing true delivers the current account list at once, so onAccountsUpdated can
            // finish the screen immediately if the account is already gone. The catch stops a
            // failed registration from crashing resume.
            AccountManager.get(this).addOnAccountsUpdatedListener(this, null, true);
        } catch (IllegalStateException e) {
            LogHelper.logException(TAG, e);
        }
    }

    @Override
    public void onPause() {
        // Undoes each registration made in onResume before super.onPause, so listeners and the
        // receiver are never left registered while the screen is paused.
        ContentResolver.removeStatusChangeListener(mStatusChangeListenerHandle);

        if (mIntentFilter != null) {
            unregisterReceiver(mReceiver);
        }

        try {
            AccountManager.get(this).removeOnAccountsUpdatedListener(this);
        } catch (IllegalStateException e) {
            LogHelper.logException(TAG, e);
        }

        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        // Cancelling with interruption means the tasks skip onPostExecute, so no check result is
        // held and no finish is called after destruction.
        if (mCheckPhoneTask != null) {
            mCheckPhoneTask.cancel(true);
        }
        if (mGetActivateStatusTask != null) {
            mGetActivateStatusTask.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // handleIntent reads getIntent, so the new intent must be stored first. The account and
        // authority are then reapplied, and the reactivate dialog may be shown again.
        setIntent(intent);
        handleIntent();
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
                                         Preference preference) {
        // For a sync provider, the main entry acts for the first inserted slot, trying slot 0
        // before slot 1; any other provider uses slot -1. The per-SIM entries map to slots 0 and
        // 1, other SyncStatePreference entries go to the subclass hook, and only the remaining
        // entries reach super. Every branch except the last reports the click as handled.
        boolean handled = true;
        if (preference == mMainSyncPref) {
            if (MiCloudSyncUtils.isSyncProvider(mMainSyncPref.getAuthority())) {
                if (mSimInsertStates[0]) {
                    handleSyncPrefClick(0, mMainSyncPref);
                } else if (mSimInsertStates[1]) {
                    handleSyncPrefClick(1, mMainSyncPref);
                } else {
                    LogHelper.error(TAG, "Unexpected click on main sync pref while no sim is inserted.");
                }
            } else {
                handleSyncPrefClick(-1, mMainSyncPref);
            }
        } else if (preference == mSim1SyncPref) {
            handleSyncPrefClick(0, mSim1SyncPref);
        } else if (preference == mSim2SyncPref) {
            handleSyncPrefClick(1, mSim2SyncPref);
        } else if (preference instanceof SyncStatePreference) {
            onSubSyncStateUpdate((SyncStatePreference) preference);
        } else {
            handled = super.onPreferenceTreeClick(preferenceScreen, preference);
        }
        return handled;
    }

    @Override
    public void onAccountsUpdated(Account[] accounts) {
        // ArrayUtils.contains compares with equals, so a renamed or removed account finishes the
        // screen.
        if (!ArrayUtils.contains(accounts, mAccount)) {
            Log.w(TAG, "account removed, finish activity, account: " + mAccount.name);
            finish();
        }
    }

    /**
     * Resource id of the preference XML inflated in onCreate; it must contain the keys the other
     * getters return.
     */
    protected abstract
    int getPreferencesResourceId();//获取xml配置文件

    //获取全局的同步PreferenceKey
    protected abstract String getMainSyncPreferenceKey();

    //是否开启了同步
    public boolean isSyncOn() {
        // Uses the main entry's checked state when that entry exists. Otherwise the result is true
        // if either per-SIM entry is present and checked, and false when neither is.
        boolean result = true;
        if (mMainSyncPref != null) {
            result = mMainSyncPref.isChecked();
        } else if (mSim1SyncPref != null && mSim1SyncPref.isChecked()) {
            result = true;
        } else if (mSim2SyncPref != null && mSim2SyncPref.isChecked()) {
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Null means no category is looked up, so removals in onCreate only touch the screen.
     */
    protected String getSyncPreferenceCategoryKey() {
        return null;
    }

    /**
     * Null leaves mSim1SyncPref null, so slot 0 has no entry of its own.
     */
    protected String getSim1SyncPreferenceKey() {
        return null;
    }

    /**
     * Null leaves mSim2SyncPref null, so slot 1 has no entry of its own.
     */
    protected String getSim2SyncPreferenceKey() {
        return null;
    }

    //设置偏好文件，由子类实现
    protected void setPreferenceFile() {

    }

    //是否需要激活
    protected boolean needActivate() {
        // With false, no receiver is registered, no activate-status task runs, and
        // updateSyncState's waiting and activating flags stay false.
        return false;
    }

    //处理intent
    private void handleIntent() {
        // Both the authority and account extras are required, and each entry still present
        // receives them. The action bar title is the provider's label, falling back to the
        // authority when the label is empty. If the provider cannot be resolved, the early return
        // also skips the error-code handling below.
        Intent intent = getIntent();
        String authority = intent.getStringExtra("authority");
        Account account = intent.getParcelableExtra("account");

        if (authority == null) {
            throw new IllegalStateException("No authority contained");
        }
        if (account == null) {
            throw new IllegalStateException("No account contained");
        }

        mAccount = account;
        if (mMainSyncPref != null) {
            mMainSyncPref.setAuthority(authority);
            mMainSyncPref.setAccount(account);
        }
        if (mSim1SyncPref != null) {
            mSim1SyncPref.setAuthority(authority);
            mSim1SyncPref.setAccount(account);
        }
        if (mSim2SyncPref != null) {
            mSim2SyncPref.setAuthority(authority);
            mSim2SyncPref.setAccount(account);
        }
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);

            PackageManager packageManager = getPackageManager();
            ProviderInfo providerInfo = packageManager.resolveContentProvider(authority, 0);
            if (providerInfo == null) {
                Log.w(TAG, "no provider info for authority:" + authority);
                return;
            }
            CharSequence providerName = providerInfo.loadLabel(packageManager);
            if (TextUtils.isEmpty(providerName)) {
                Log.w(TAG, "Provider needs a label for authority '" + authority + "'");
                providerName = authority;
            }
            actionBar.setTitle(providerName);
        }
        // Error code 7 is the only one handled. Activate starts activation for extra_sim_index,
        // which defaults to -1, cancel turns off unactivated sync, and any dismissal cancels the
        // given notification id.
        int actionErrCode = intent.getIntExtra("extra_activate_err_code", -1);
        final int simIndex = intent.getIntExtra("extra_sim_index", -1);
        switch (actionErrCode) {
            case 7:
                showReactivateDialog(actionErrCode,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startActivate(simIndex);
                            }
                        },
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                turnOffUnActivatedSync();
                            }
                        }, new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                mCloudManager.cancelNotification(268435457);
                            }
                        });
                break;
            default:
                break;
        }
    }

    /**
     * Status callbacks may arrive off the main thread. The redraw is posted to mHandler, which was
     * created with the activity on the main thread, so preferences are only touched there.
     */
    private SyncStatusObserver mSyncStatusObserver = new SyncStatusObserver() {
        @Override
        public void onStatusChanged(int which) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    updateSyncStateForAllSim();
                }
            });
        }
    };

    /**
     * Only errcode 7 builds and shows a dialog, with the message chosen by region; every other
     * code returns without showing anything.
     */
    public void showReactivateDialog(int errcode,
                                     DialogInterface.OnClickListener onActivateClickListener,
                                     DialogInterface.OnClickListener onCancelClickListener,
                                     DialogInterface.OnDismissListener onDismissListener) {
        SimpleDialogFragment.AlertDialogFragmentBuilder builder =
                new SimpleDialogFragment.AlertDialogFragmentBuilder(1)
                        .setTitle(getString(R.string.activate_fail_notification_title));

        int message = -1;

        switch (errcode) {
            case 7:
                message = CloudClient.isDomesticRegion(this) ? R.string.sim_changed_reactivate_notice
                        : R.string.sim_changed_reactivate_int_notice;
                builder.setMessage(getString(message));
                SimpleDialogFragment dlg = builder.create();
                dlg.setNegativeButton(android.R.string.cancel, onCancelClickListener);
                dlg.setPositiveButton(R.string.activate, onActivateClickListener);
                dlg.setOnDismissListener(onDismissListener);
                dlg.show(getFragmentManager(), "ReactivateDialog");
                break;
            default:
                break;
        }
    }

    /**
     * Covers every registered sync adapter type for this account's type, not just the screen's
     * authority. Each one that is a sync provider gets automatic sync turned off and any sync
     * cancelled.
     */
    public void turnOffUnActivatedSync() {
        SyncAdapterType[] types = ContentResolver.getSyncAdapterTypes();
        for (SyncAdapterType type : types) {
            if (mAccount.type.equals(type.accountType)) {
                String provider = type.authority;
                if (MiCloudSyncUtils.isSyncProvider(provider)) {
                    ContentResolver.setSyncAutomatically(mAccount, provider, false);
                    MiCloudSyncUtils.requestOrCancelSync(mAccount, provider, false);
                }
            }
        }
    }

    /**
     * One-time-sync entries just request a sync. Otherwise the click proceeds only if the entry is
     * being turned off, the provider is not a sync provider, or showSimNotReadyDialog returns
     * true, and also the checked state differs from the stored setting. The stored setting is the
     * per-SIM flag for SIM entries and automatic sync for the main entry. For example, checking
     * the SIM2 entry for a sync provider with its per-SIM flag false goes to CheckPhoneTask once
     * showSimNotReadyDialog returns true.
     */
    private void handleSyncPrefClick(final int simIndex, final SyncStatePreference preference) {
        String provider = preference.getAuthority();
        Account account = preference.getAccount();
        boolean isChecked = preference.isChecked();

        boolean currentSync = ContentResolver.getSyncAutomatically(account, provider);

        if (preference.isOneTimeSyncMode()) {
            MiCloudSyncUtils.requestOrCancelSync(account, provider, true);
        } else {
            if ((!isChecked || !MiCloudSyncUtils.isSyncProvider(provider) || MiCloudSyncUtils.showSimNotReadyDialog(this, simIndex, new Runnable() {
                @Override
                public void run() {
                    updateSyncState(simIndex);
                }
            })) && isChecked != (preference == mSim1SyncPref || preference == mSim2SyncPref
                    ? MiCloudSyncUtils.getSyncForSim(getContentResolver(), simIndex, account, provider) : currentSync)) {
                if (isChecked && MiCloudSyncUtils.isSyncProvider(provider)) {
                    // A not-activated result asks the user first: activate starts activation,
                    // disables the entry and enables sync, and any dismissal redraws the slot. An
                    // OK or I/O-error result starts activation and enables sync directly. The task
                    // is kept in mCheckPhoneTask so onDestroy can cancel it.
                    mCheckPhoneTask = new CheckPhoneTask(this, new CheckPhoneCallback() {
                        @Override
                        public void onCheckPhoneResult(CheckResult result) {
                            if (result == CheckResult.RESULT_NOT_ACTIVATED) {
                                showSendSmsForSyncDialog(new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        startActivate(simIndex);
                                        preference.setEnabled(false);
                                        enableSync(preference, true);
                                    }
                                }, new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        updateSyncState(simIndex);
                                    }
                                });
                            } else {
                                startActivate(simIndex);
                                enableSync(preference, true);
                                updateSyncState(simIndex);
                            }
                        }
                    });
                    AsyncTaskUtils.executeDefault(mCheckPhoneTask, simIndex);
                } else {
                    enableSync(preference, isChecked);
                    updateSyncState(simIndex);
                }
            }
        }
    }

    /**
     * For the main entry, this writes syncable and automatic sync, sets the per-SIM flag of each
     * inserted slot on multi-SIM phones, and requests a sync only when canSync allows it. For a
     * per-SIM entry it writes that slot's flag, and account-level sync is kept on while the other
     * SIM's entry is checked. Example: SIM1 is turned off while SIM2 is checked and a sync is
     * running, so restartSync runs; if nothing is running, a sync is requested if canSync allows.
     */
    final void enableSync(SyncStatePreference preference, boolean syncEnable) {
        Account account = preference.getAccount();
        String provider = preference.getAuthority();
        boolean needRestartSync = false;
        if (preference == mMainSyncPref) {
            ContentResolver.setIsSyncable(account, provider, syncEnable ? 1 : 0);
            ContentResolver.setSyncAutomatically(account, provider, syncEnable);

            if (mSimCount > 1) {
                if (mSimInsertStates[0]) {
                    MiCloudSyncUtils.setSyncForSim(
                            getContentResolver(), 0, account, provider, syncEnable);
                }
                if (mSimInsertStates[1]) {
                    MiCloudSyncUtils.setSyncForSim(
                            getContentResolver(), 1, account, provider, syncEnable);
                }
            }
            if (syncEnable) {
                if (canSync(syncEnable, provider)) {
                    MiCloudSyncUtils.requestOrCancelSync(account, provider, syncEnable);
                }
            } else {
                MiCloudSyncUtils.requestOrCancelSync(account, provider, syncEnable);
            }
        } else if (preference == mSim1SyncPref) {
            MiCloudSyncUtils.setSyncForSim(getContentResolver(), 0, account, provider, syncEnable);
            if (mSim2SyncPref.isChecked()) {
                needRestartSync = !syncEnable && isSyncing(account, provider);
                syncEnable = true;
            } else {
                ContentResolver.setIsSyncable(account, provider, syncEnable ? 1 : 0);
                ContentResolver.setSyncAutomatically(account, provider, syncEnable);
            }
            if (needRestartSync) {
                restartSync(account, provider);
            } else if (!syncEnable || canSync(syncEnable, provider)) {
                MiCloudSyncUtils.requestOrCancelSync(account, provider, syncEnable);
            }
        } else if (preference == mSim2SyncPref) {
            MiCloudSyncUtils.setSyncForSim(getContentResolver(), 1, account, provider, syncEnable);
            if (mSim1SyncPref.isChecked()) {
                needRestartSync = !syncEnable && isSyncing(account, provider);
                syncEnable = true;
            } else {
                ContentResolver.setIsSyncable(account, provider, syncEnable ? 1 : 0);
                ContentResolver.setSyncAutomatically(account, provider, syncEnable);
            }
            if (needRestartSync) {
                restartSync(account, provider);
            } else if (!syncEnable || canSync(syncEnable, provider)) {
                MiCloudSyncUtils.requestOrCancelSync(account, provider, syncEnable);
            }
        }
        // syncEnable may have been forced to true in a per-SIM branch, so the upload option is 1
        // whenever sync stays on at account level and 2 otherwise.
        if ("com.xiaomi.mms.providers.MmsProvider".equals(provider)) {
            Intent intent = new Intent("com.xiaomi.mmslite.xmsf.action.UPLOAD_SIM_ON_DEVICE");
            intent.putExtra("extra_upload_opt",
                    syncEnable ? 1 : 2);
            startService(intent);
        }
    }

    //开启激活
    final void startActivate(int simIndex) {
        // The slot index is passed as given; it may be -1 when it comes from an intent without
        // extra_sim_index.
        Intent activate = new Intent("com.xiaomi.mmslite.xmsf.action.START_ACTIVATE");
        activate.putExtra("extra_sim_index", simIndex);
        activate.putExtra("extra_force_send", true);
        startService(activate);
    }

    private void restartSync(Account account, String authority) {
        // Cancel must come before request so that the running sync stops and a new one is queued.
        MiCloudSyncUtils.requestOrCancelSync(account, authority, false);
        MiCloudSyncUtils.requestOrCancelSync(account, authority, true);
    }

    final void updateSyncStateForAllSim() {
        // Covers as many slots as the phone count used to size mActivateStatus.
        for (int i = 0; i < mActivateStatus.length; i++) {
            updateSyncState(i);
        }
    }

    final void updateSyncState(int simIndex) {
        // Does nothing while not resumed, including the subclass hook; onResume redraws every
        // slot, so changes missed while paused are picked up. When no SIM is inserted, the main
        // entry is updated with waiting set to needActivate. Otherwise it is updated only for an
        // inserted slot 0 or 1. Example: with needActivate true and slot 1 inserted with status 1,
        // waiting is false and activating is true.
        if (!isResumed()) {
            return;
        }
        boolean waitingForSimInserted = needActivate() && !mSimInsertStates[simIndex];
        boolean activating = needActivate() && mActivateStatus[simIndex] == 1;
        List<SyncInfo> syncs = ContentResolver.getCurrentSyncs();

        if (mMainSyncPref != null) {
            if (!mSimInsertStates[0] && !mSimInsertStates[1]) {
                MiCloudSyncUtils.updateSyncPreference(
                        this, syncs, mMainSyncPref, true, needActivate(), activating, getMainSyncPrefSummary());
            } else if (simIndex == 0 || simIndex == 1) {
                if (mSimInsertStates[simIndex]) {
                    MiCloudSyncUtils.updateSyncPreference(
                            this, syncs, mMainSyncPref, true, waitingForSimInserted, activating, getMainSyncPrefSummary());
                }
            }
        } else if (simIndex == 0 && mSim1SyncPref != null) {
            // The checked state is re-read from the stored per-SIM flag, so the entry reflects
            // saved settings rather than the last tap.
            mSim1SyncPref.setChecked(MiCloudSyncUtils.getSyncForSim(getContentResolver(),
                    simIndex, mSim1SyncPref.getAccount(), mSim1SyncPref.getAuthority()));
            if (mSim1SyncPref.isChecked()) {
                MiCloudSyncUtils.updateSyncPreference(this, syncs, mSim1SyncPref, true,
                        waitingForSimInserted, activating, getMainSyncPrefSummary());
            } else {
                setSyncPrefOff(mSim1SyncPref);
            }
        } else if (simIndex == 1 && mSim2SyncPref != null) {
            mSim2SyncPref.setChecked(MiCloudSyncUtils.getSyncForSim(getContentResolver(),
                    simIndex, mSim2SyncPref.getAccount(), mSim2SyncPref.getAuthority()));
            if (mSim2SyncPref.isChecked()) {
                MiCloudSyncUtils.updateSyncPreference(this, syncs, mSim2SyncPref, true,
                        waitingForSimInserted, activating, getMainSyncPrefSummary());
            } else {
                setSyncPrefOff(mSim2SyncPref);
            }
        }
        // Reached on every redraw that passes the resume check, whichever branch ran.
        onSyncStateUpdate();
    }

    /**
     * Subclass hook called at the end of each redraw that runs while resumed.
     */
    protected void onSyncStateUpdate() {

    }

    /**
     * Subclass hook for clicks on SyncStatePreference entries other than the main and per-SIM
     * ones.
     */
    protected void onSubSyncStateUpdate(SyncStatePreference preference) {

    }

    //判断是否正在同步
    private boolean isSyncing(Account account, String authority) {
        // Counts only a running sync whose account and authority both match.
        for (SyncInfo info : ContentResolver.getCurrentSyncs()) {
            if (info.account.equals(account) && info.authority.equals(authority)) {
                return true;
            }
        }
        return false;
    }

    //将同步选项重置为关闭状态
    private void setSyncPrefOff(SyncStatePreference preference) {
        // Re-enabling here also undoes the disable done by the activate-status task before its
        // lookup.
        preference.setEnabled(true);
        preference.setChecked(false);
        preference.setActive(false);
        preference.setPending(false);
        preference.setFailed(false);
    }

    //获取主要的同步列表的概要
    protected String getMainSyncPrefSummary() {
        // Passed as the summary to every updateSyncPreference call, for the main and per-SIM
        // entries alike.
        return "";
    }

    /**
     * Returned by addStatusChangeListener in onResume and given back to removeStatusChangeListener
     * in onPause.
     */
    private Object mStatusChangeListenerHandle;

    /* SIM index --> ACTIVATE STATE */
    int[] mActivateStatus;

    /* SIM index --> SIM INSERT STATE */
    boolean[] mSimInsertStates;

    /**
     * Phone slot count; enableSync writes per-SIM flags for the main entry only when this exceeds
     * 1.
     */
    private int mSimCount;

    //检查手机框
    DialogFragment mCheckPhoneProgressDialog;

    /**
     * Kept so onDestroy can cancel a check that is still running.
     */
    private CheckPhoneTask mCheckPhoneTask;

    /**
     * Result held by CheckPhoneTask until the activity is resumed; null when nothing is pending.
     */
    private CheckResult mPendingCheckResult;

    /**
     * Paired with mPendingCheckResult; a non-null value marks a result waiting for delivery.
     */
    private CheckPhoneCallback mPendingCheckCallback;

    /**
     * Reused across resumes; a new task starts only once this one has finished.
     */
    private AsyncTask mGetActivateStatusTask;

    //提示需要发送短信激活才能同步
    final void showSendSmsForSyncDialog(DialogInterface.OnClickListener onClickListener,
                                        DialogInterface.OnDismissListener onDismissListener) {
        // The cancel button has no listener of its own, but the dismiss listener runs however the
        // dialog closes.
        SimpleDialogFragment.AlertDialogFragmentBuilder builder =
                new SimpleDialogFragment.AlertDialogFragmentBuilder(1)
                        .setTitle(getString(R.string.send_sms_for_sync_title))
                        .setMessage(getString(R.string.send_sms_for_sync_notice));

        SimpleDialogFragment dlg = builder.create();
        dlg.setNegativeButton(android.R.string.cancel, null);
        dlg.setPositiveButton(R.string.activate, onClickListener);
        dlg.setOnDismissListener(onDismissListener);
        dlg.show(getFragmentManager(), "SendSMSProgress");
    }

    //打开警告框
    private void showAlertDialog(int titleId, int messageId) {
        // Shows a message with a single OK button that only closes it.
        SimpleDialogFragment dlg = new SimpleDialogFragment.AlertDialogFragmentBuilder(
                1)
                .setTitle(getString(titleId))
                .setMessage(getString(messageId))
                .create();
        dlg.setPositiveButton(android.R.string.ok, null);
        dlg.show(getFragmentManager(), "AlertDialog");
    }

    //是否可以同步
    protected abstract boolean canSync(boolean enable, String provider);

    /**
     * Clears any check-phone progress dialog still showing and delivers any held check result;
     * safe to call when there is none.
     */
    final void processCheckPhoneResult() {
        if (mCheckPhoneProgressDialog != null) {
            mCheckPhoneProgressDialog.dismiss();
            mCheckPhoneProgressDialog = null;
        }
        if (mPendingCheckCallback != null) {
            CheckPhoneCallback callback = mPendingCheckCallback;
            CheckResult result = mPendingCheckResult;
            // Both fields are cleared before the callback runs, so each result is delivered at
            // most once, even if the callback starts another check.
            mPendingCheckCallback = null;
            mPendingCheckResult = null;
            callback.onCheckPhoneResult(result);
        }
    }

    //检查手机任务
    class CheckPhoneTask
            extends AsyncTask<Integer, Void, CheckResult> {
        /**
         * Supplies the fragment manager for the progress dialog shown while the check runs.
         */
        private final Activity mActivity;
        private final CheckPhoneCallback mCheckCallback;
        /**
         * Created in onPreExecute and handed to the activity in onPostExecute to be dismissed.
         */
        private SimpleDialogFragment mProgressDialog;

        public CheckPhoneTask(Activity activity, CheckPhoneCallback onCheckPhoneCallback) {
            mActivity = activity;
            mCheckCallback = onCheckPhoneCallback;
        }

        /**
         * Blocks on the lookup for the given slot. An exception leaves info null, which maps to
         * RESULT_IO_ERROR. Statuses 1, 2 and 4 map to RESULT_OK and any other status to
         * RESULT_NOT_ACTIVATED; for example, status 3 gives RESULT_NOT_ACTIVATED.
         */
        protected CheckResult doInBackground(Integer... params) {
            CheckResult result = CheckResult.RESULT_OK;
            int simIndex = params[0];
            ResultFuture2<Bundle> future = mCloudManager.getActivateInfo(simIndex);
            Bundle info = null;
            try {
                info = future.getResult();
            } catch (Exception e) {
                LogHelper.error(TAG, "error to get activate status", e);
            }

            if (info == null) {
                result = CheckResult.RESULT_IO_ERROR;
            } else {
                int status = info.getInt("activate_status");
                switch (status) {
                    case 1:
                    case 2:
                    case 4:
                        result = CheckResult.RESULT_OK;
                        break;
                    default:
                        result = CheckResult.RESULT_NOT_ACTIVATED;
                }
            }
            return result;
        }

        @Override
        protected void onPreExecute() {
            // The dialog cannot be cancelled by the user; it closes only through
            // processCheckPhoneResult.
            SimpleDialogFragment.AlertDialogFragmentBuilder builder =
                    new SimpleDialogFragment.AlertDialogFragmentBuilder(2)
                            .setCancelable(false);
            mProgressDialog = builder.create();
            mProgressDialog.show(mActivity.getFragmentManager(), "CheckPhoneProgress");//显示
        }

        @Override
        protected void onPostExecute(CheckResult result) {
            // The dialog is handed to the activity field so that processCheckPhoneResult, also
            // called in onResume, dismisses it.
            // While not resumed, the result is held and delivered there as well.
            mCheckPhoneProgressDialog = mProgressDialog;
            mPendingCheckResult = result;
            mPendingCheckCallback = mCheckCallback;
            if (isResumed()) {
                processCheckPhoneResult();
            }
        }
    }

    //检查手机回调
    interface CheckPhoneCallback {
        /**
         * Called on the main thread once per check; handleSyncPrefClick treats RESULT_IO_ERROR the
         * same as RESULT_OK.
         */
        void onCheckPhoneResult(CheckResult paramCheckResult);
    }

    //检查结果的状态
    enum CheckResult {
        /**
         * Produced only by CheckPhoneTask.doInBackground: a null info gives IO_ERROR, and the
         * status code chooses between OK and NOT_ACTIVATED.
         */
        RESULT_OK, RESULT_NOT_ACTIVATED, RESULT_IO_ERROR;
    }
}
