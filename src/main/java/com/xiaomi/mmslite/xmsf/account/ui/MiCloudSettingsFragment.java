/*
 * Drives the account cloud settings screen: the account name row, the master-sync and Wi-Fi-only
 * switches, the find-device switch, one switch per sync authority, a delete-account button and a
 * storage warning bar. onActivityCreated takes the Account from the arguments. onResume registers
 * a sync status observer and a broadcast receiver, which onPause removes, then refreshes every row
 * through onAccountsUpdated, updateFindDeviceState and updateStorageWarning. The per-authority
 * rows are rebuilt on each refresh from the system's sync adapters, filtered by sSyncAuthorities
 * and cached per authority. Turning on a sync provider or find-device first runs an
 * ActivationCheckTask, and account removal chains a verify screen, an alert screen and a
 * RemoveAccountTask through request codes 2 and 1.
 */
package com.xiaomi.mmslite.xmsf.account.ui;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.OnAccountsUpdateListener;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SyncAdapterType;
import android.content.SyncInfo;
import android.content.SyncStatusObserver;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import com.miui.mmslite.R;
import com.xiaomi.channel.tools.AsyncTaskUtils;
import com.xiaomi.common.library.debug.DebugException;
import com.xiaomi.common.library.CommonConfig;
import com.xiaomi.common.library.TaskExecutor;
import com.xiaomi.mms.gray.upgrade.BuildFlags;
import com.xiaomi.mmslite.xmsf.account.ActivateService;
import com.xiaomi.mmslite.xmsf.account.MiCloudStatusService;
import com.xiaomi.mmslite.xmsf.account.MiCloudTaskService;
import com.xiaomi.mmslite.xmsf.account.cloud.AccountUtils;
import com.xiaomi.mmslite.xmsf.account.cloud.PrefStore;
import com.xiaomi.mmslite.xmsf.account.model.AccountSession;
import com.xiaomi.mmslite.xmsf.account.model.QuotaParser;
import com.xiaomi.mmslite.xmsf.account.model.StorageQuota;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import mifx.miui.account.AccountHelper;
import mifx.miui.msim.manager.SimTelephonyApi;
import mifx.miui.msim.manager.TelephonyManagerFactory;
import mifx.miui.preference.ValuePreference;
import mifx.miui.util.MiCloudSyncUtils;
import mifx.miui.widget.SyncStatePreference;

public class MiCloudSettingsFragment extends PreferenceFragment implements
        OnAccountsUpdateListener, View.OnClickListener {
    private static final String[] sRegionAuthorities = {
        "aries_tw", "aries_hk"
    };
    public static boolean sMiCloudEnabled = true;
    /**
     * Kept in ascending order because rebuildSyncPreferences looks authorities up with
     * Arrays.binarySearch, and buildAuthorityIndex numbers entries by their position here.
     */
    private static String[] sSyncAuthorities;
    static {
        // Chosen once at class load. The finance sync is offered on the builds where its gray
        // release is on, the debug ones (FinanceUtils.GRAY_ENABLED).
        if (BuildFlags.DEBUG) {
            sSyncAuthorities = new String[]{"com.xiaomi.mms.providers.FinanceProvider", "com.xiaomi.mms.providers.SmsProvider"};
        } else {
            sSyncAuthorities = new String[]{"com.xiaomi.mms.providers.SmsProvider"};
        }
    }
    static final Integer sMaxValue = 1073741823;

    final Handler mHandler = new Handler();

    Account mAccount;
    private View mRootView;
    private Button mDeleteAccountButton;
    private PreferenceCategory mDataCategory;
    private ValuePreference mAccountNamePref;
    private SyncStatePreference mSyncEnablePref;
    private SyncStatePreference mWifiOnlyPref;
    private SyncStatePreference mFindDevicePref;
    // categories
    private List<Preference> mPreferenceList = new ArrayList<Preference>();
    /**
     * Caches of built rows keyed by authority, so each rebuild reuses the same Preference objects
     * instead of creating new ones; mPreferenceList holds only the rows of the current rebuild.
     */
    private Map<String, TwoLevelSyncStatePreference> mTwoLevelPrefs = new HashMap<String, TwoLevelSyncStatePreference>();
    private Map<String, SyncStatePreference> mSyncPrefs = new HashMap<String, SyncStatePreference>();
    // user invisible authorities
    private ArrayList<String> mHiddenAuthorities = new ArrayList<String>();
    /**
     * While true, refreshSyncState and onAccountsUpdated skip their refresh; nothing in this class
     * sets it, so the runnables or listeners given this fragment are the ones expected to.
     */
    final AtomicBoolean mIsUpdating = new AtomicBoolean();
    private IntentFilter mIntentFilter;
    // sort feeds
    final Map<String, Integer> mAuthorityIndex = new HashMap<String, Integer>();
    /**
     * Handle returned by addStatusChangeListener in onResume; onPause passes it back to remove the
     * observer, so the two calls must stay paired.
     */
    private Object mStatusChangeListenerHandle;

    private ActivationCheckTask mFindDeviceTask;
    private AsyncTask mRemoveAccountTask;
    /**
     * True between onSaveInstanceState and the next onResume; processCheckPhoneResult returns
     * early while it is set.
     */
    private boolean mStateSaved;
    private CountDownTimer countDownTimer;
    DialogFragment mCheckPhoneProgressDialog;
    /**
     * A check result and its callback held until processCheckPhoneResult can deliver them; the
     * callback field is the one tested, the result may be any CheckResult value.
     */
    CheckResult mPendingCheckResult;
    CheckResultCallback mPendingCheckCallback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The preference file name is set before addPreferencesFromResource, so the inflated
        // preferences read and write that file rather than the default one.
        getPreferenceManager().setSharedPreferencesName("com.miui.mmslite_account_preferences");
        mRootView = inflater.inflate(R.layout.micloud_settings, container, false);
        addPreferencesFromResource(R.xml.micloud_settings_preference);
        mSyncEnablePref = (SyncStatePreference) findPreference("sync_enable");
        mWifiOnlyPref = (SyncStatePreference) findPreference("wifi_only");
        mDataCategory = (PreferenceCategory) findPreference("dataAndSynchronization");
        mAccountNamePref = (ValuePreference) findPreference("pref_key_account_name");
        mFindDevicePref = (SyncStatePreference) findPreference("pref_find_device");

        // The delete button belongs to the inflated layout, not to the preference hierarchy, so
        // clicks reach onClick instead of onPreferenceTreeClick.
        mDeleteAccountButton = (Button) mRootView.findViewById(R.id.btn_delete_account);
        mDeleteAccountButton.setOnClickListener(this);
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The Account is required under the "account" key; without arguments or without that key
        // the host activity is finished before any row is filled in.
        Bundle bundle = getArguments();
        if (bundle == null) {
            Log.e("MiCloudSettingsFragment", "no args provided when starting intent. EXTRA_ACCOUNT needed.");
            finishHost();
            return;
        }
        mAccount = (Account) bundle.getParcelable("account");
        if (mAccount == null) {
            Log.e("MiCloudSettingsFragment", "no account contained");
            finishHost();
            return;
        }

        mAccountNamePref.setTitle(mAccount.name);
        mSyncEnablePref.setChecked(ContentResolver.getMasterSyncAutomatically());
        // Settings.System stores the Wi-Fi-only choice as an int, and only the value 1 counts as
        // on; a missing setting reads as 0, so off.
        mWifiOnlyPref.setChecked(Settings.System.getInt(getActivity().getContentResolver(), "sync_on_wifi_only", 0) == 1);
        // The filter is only built here; the receiver is registered with it in onResume and
        // removed in onPause.
        mIntentFilter = new IntentFilter();
        mIntentFilter.addAction("com.xiaomi.mmslite.xmsf.action.ACTIVATE_STATUS_CHANGED");

        mIntentFilter.addAction("com.xiaomi.mmslite.xmsf.action.MICLOUD_SIM_STATE_CHANGED");
        mIntentFilter.addAction("com.xiaomi.mmslite.xmsf.action.MICLOUD_STATUS_INFO_CHANGED");
        buildAuthorityIndex();

        // Runs after the null check above, so applyAutoEnableSync always gets a non-null bundle
        // from this call.
        applyAutoEnableSync(getArguments(), mAccount);
    }

    @Override
    public void onDestroy() {
        // Every running timer and task is cancelled here so none of them outlives the fragment.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        if (mFindDeviceTask != null) {
            mFindDeviceTask.cancel(true);
        }
        if (mRemoveAccountTask != null) {
            mRemoveAccountTask.cancel(true);
            mRemoveAccountTask = null;
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The observer and receiver are registered before the account lookup, so even when the
        // host is finished below, onPause still has something to unregister.
        mStatusChangeListenerHandle = ContentResolver.addStatusChangeListener(
                ContentResolver.SYNC_OBSERVER_TYPE_ACTIVE, mSyncStatusObserver);
        Activity activity = getActivity();
        activity.registerReceiver(mReceiver, mIntentFilter);
        Account account = AccountHelper.findXiaomiAccount(activity);
        if (account == null) {
            Log.d("MiCloudSettingsFragment", "no xiaomi account");
            finishHost();
            return;
        }
        // Reuses the accounts listener to refresh the sync rows and to finish the host if mAccount
        // is no longer among the device accounts.
        onAccountsUpdated(AccountManager.get(activity).getAccounts());
        // Cleared before processCheckPhoneResult so that a result held back while state was saved
        // is delivered now.
        mStateSaved = false;
        processCheckPhoneResult();
        updateFindDeviceState();
        updateStorageWarning();
        MiCloudStatusService.startInfoQuery(activity, account.name);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mStateSaved = true;
    }

    @Override
    public void onPause() {
        ContentResolver.removeStatusChangeListener(mStatusChangeListenerHandle);
        getActivity().unregisterReceiver(mReceiver);
        super.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 comes from startRemoveAccount, 2 from the delete button's verify screen
        // and 3 from turning find-device off in toggleFindDevice.
        switch (requestCode) {
        case 1:
            if (resultCode == Activity.RESULT_OK) {
                removeAccount(data.getBooleanExtra("result_wipe_data", false));
            } else {
                // 取消删除账号
                AccountSession.setLoginFlag(false);
            }
            break;
        case 2:
            // Verification passed: the login flag cleared by onClick is set again and the removal
            // alert is shown, whose result returns under code 1.
            if (resultCode == Activity.RESULT_OK) {
                AccountSession.setLoginFlag(true);
                startRemoveAccount();
            }
            break;
        case 3:
            // 重置为关闭状态
            if (resultCode == Activity.RESULT_OK) {
                MiCloudTaskService.setFindDeviceEnabled(getActivity(), mAccount, false);
            }
            // Runs on any result code, so a cancelled verification puts the find-device switch
            // back to the stored state.
            updateFindDeviceState();
            break;
        default:
            break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        if ("sync_enable".equals(preference.getKey())) {
            // The preference has already flipped its checked state when this runs, so isChecked is
            // the value the user just chose; the write is handed to a runnable on TaskExecutor.
            boolean checked = ((SyncStatePreference) preference).isChecked();
            TaskExecutor.execute(new MasterSyncRunnable(this, checked), 1);
            return true;
        } else if ("wifi_only".equals(preference.getKey())) {
            boolean checked = ((SyncStatePreference) preference).isChecked();
            TaskExecutor.execute(new SyncWifiOnlyRunnable(this, checked), 1);
            return true;
        } else if (preference instanceof SyncStatePreference) {
            SyncStatePreference pref = (SyncStatePreference) preference;
            if ("pref_find_device".equals(preference.getKey())) {
                toggleFindDevice(pref);
                return true;
            }
            if ("pref_cloud_msg".equals(pref.getKey())) {
                return super.onPreferenceTreeClick(preferenceScreen, preference);
            }
            String authority = pref.getAuthority();

            // Providers accepted by isSyncProvider are handled once per inserted SIM slot with
            // that slot's index; when no SIM is inserted, nothing is changed. Other providers are
            // handled once with -1 as the SIM id.
            if (MiCloudSyncUtils.isSyncProvider(authority)) {
                SimTelephonyApi telephonyManager = TelephonyManagerFactory.getTelephonyManager(getActivity());
                for (int simId = 0; simId < telephonyManager.getPhoneCount(); simId++) {
                    if (telephonyManager.isSimInserted(simId)) {
                        handleSyncPrefClick(simId, pref);
                    }
                }
            } else {
                handleSyncPrefClick(-1, pref);
            }
            return true;
        } else if ("pref_key_account_name".equals(preference.getKey())) {
            // Opens the user detail screen only when an account is known; otherwise the click
            // falls through to the default handling.
            if (mAccount != null) {
                Intent intent = new Intent(getActivity(), UserDetailInfoActivity.class);
                intent.putExtra("extra_account", mAccount);
                startActivity(intent);
                return true;
            }
        }
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

    /**
     * For each device account, collects the sync adapters of that account's type whose automatic
     * sync is on, then requests or cancels a sync for each one. The set is cleared per account, so
     * adapters are not carried over between accounts, and one empty extras bundle is shared by
     * every request.
     */
    final void setSyncRequested(boolean value) {
        AccountManager accountManager = AccountManager.get(getActivity());
        Account[] accounts = accountManager.getAccounts();
        SyncAdapterType[] types = ContentResolver.getSyncAdapterTypes();

        Bundle extras = new Bundle();
        Set<SyncAdapterType> syncableTypes = new HashSet<SyncAdapterType>();

        for (Account account : accounts) {
            syncableTypes.clear();
            for (SyncAdapterType type : types) {
                if (type.accountType.equals(account.type)
                        && ContentResolver.getSyncAutomatically(account, type.authority)) {
                    syncableTypes.add(type);
                }
            }

            for (SyncAdapterType type : syncableTypes) {
                if (value) {
                    if (CommonConfig.verbose) {
                        Log.i("MiCloudSettingsFragment", "-----------------requestSync-----------------    authority = " + type.authority, new DebugException());
                    }

                    ContentResolver.requestSync(account, type.authority, extras);
                } else {
                    ContentResolver.cancelSync(account, type.authority);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Delete clears the login flag and asks for verification only; on success onActivityResult
        // restores the flag and continues with startRemoveAccount.
        if (mDeleteAccountButton == v) {
            Activity activity = getActivity();
            AccountSession.setLoginFlag(false);
            Intent intent = new Intent(activity, QuickLoginActivity.class);
            intent.putExtra("verify_only", true);
            startActivityForResult(intent, 2);
        } else if (v == mWarnClose) {
            hideWarning();
            // Records when the low-storage bar was closed, which updateStorageWarning uses to keep
            // it hidden for the next 14 days.
            PrefStore.putLong(getActivity(), "pref_show_warn_low_storage_last_time", System.currentTimeMillis());
        } else if (v == mWarnButton) {
            // The bar's button is shown only for the sync-off warning, so pressing it turns master
            // sync on and recomputes which warning, if any, applies.
            ContentResolver.setMasterSyncAutomatically(true);
            hideWarning();
            updateStorageWarning();
        } else if (v == mWarnText) {
            startActivity(new Intent(getActivity(), MiCloudStatusActivity.class));
        }
    }

    /**
     * Picks one warning in order: master sync off shows type 3; otherwise the quota JSON stored in
     * the account's user data decides. "full" shows type 1, "low_percent" shows type 2 unless the
     * bar was closed recently, and any other value or a missing quota hides the bar.
     */
    final void updateStorageWarning() {
        if (!ContentResolver.getMasterSyncAutomatically()) {
            showWarning(R.string.enable_sync_dspt, 3);
            return;
        }
        if (mAccount == null) {
            return;
        }
        Activity activity = getActivity();
        AccountManager accountManager = (AccountManager) activity.getSystemService(Context.ACCOUNT_SERVICE);
        String json = accountManager.getUserData(mAccount, "extra_micloud_status_info_quota");
        if (!TextUtils.isEmpty(json)) {
            QuotaParser parser = new QuotaParser(mAccount.name);
            parser.loadFromJson(json);
            StorageQuota quota = parser.getQuotaInfo();
            if (quota != null) {
                String warn = quota.getWarn();
                if ("low_percent".equals(warn)) {
                    long lastShown = PrefStore.getLong(activity, "pref_show_warn_low_storage_last_time", 0L);
                    // The window is 86400000 ms times 14, which is 1,209,600,000 ms or 14 days.
                    // For example, a bar closed 3 days ago stays hidden, one closed 15 days ago is
                    // shown again, and a stored 0 always shows it.
                    if (lastShown != 0 && System.currentTimeMillis() - lastShown <= 86400000L * 14) {
                        return;
                    }
                    showWarning(R.string.micloud_warn_low_title, 2);
                    return;
                } else if ("full".equals(warn)) {
                    showWarning(R.string.micloud_warn_full_title, 1);
                    // Full and normal storage reset the closed-time, so the next low-storage state
                    // shows the bar at once.
                    PrefStore.putLong(activity, "pref_show_warn_low_storage_last_time", 0L);
                    return;
                } else {
                    PrefStore.putLong(activity, "pref_show_warn_low_storage_last_time", 0L);
                }
            }
        }
        hideWarning();
    }

    final void processCheckPhoneResult() {
        // After onSaveInstanceState, dismissing a DialogFragment commits a fragment transaction
        // and throws. The dialog and any held check result wait until onResume calls this again.
        if (mStateSaved) {
            return;
        }
        if (mCheckPhoneProgressDialog != null) {
            mCheckPhoneProgressDialog.dismiss();
            mCheckPhoneProgressDialog = null;
        }
        if (mPendingCheckCallback != null) {
            // The callback field is cleared before the call, so a callback that leads back here is
            // not delivered twice.
            CheckResultCallback callback = mPendingCheckCallback;
            mPendingCheckCallback = null;
            callback.onCheckResult(mPendingCheckResult);
        }
    }

    /**
     * Blocks the calling thread on the latch until the completion broadcast arrives and the
     * receiver built with that latch releases it, so it must not run on the main thread. The
     * receiver is unregistered in finally even when the wait is interrupted.
     */
    final void enableFindDevice(final Context context) {
        final CountDownLatch latch = new CountDownLatch(1);
        IntentFilter finishFilter = new IntentFilter("com.xiaomi.mmslite.xmsf.action.ENABLE_FIND_DEVICE_COMPLETED");
        BroadcastReceiver finishReceiver = new LatchReceiver(this, latch);
        context.registerReceiver(finishReceiver, finishFilter);
        try {
            MiCloudTaskService.setFindDeviceEnabled(context, mAccount, false);
            try {
                latch.await();
            } catch (InterruptedException e) {
            }
        } finally {
            context.unregisterReceiver(finishReceiver);
        }
    }

    private void startRemoveAccount() {
        Intent intent = new Intent(getActivity(), RemoveAccountAlertActivity.class);
        intent.putExtra("account", mAccount);
        startActivityForResult(intent, 1);
    }

    private void removeAccount(boolean wipeData) {
        Log.i("MiCloudSettingsFragment", "removing Xiaomi account, wipe data: " + wipeData);
        Activity activity = getActivity();
        // Announces the coming change with update type 1 and the wipe choice before the removal
        // task starts; the task is stored so onDestroy can cancel it.
        Intent accountPreChanged = new Intent("android.accounts.LOGIN_ACCOUNTS_PRE_CHANGED");
        accountPreChanged.putExtra("extra_account", mAccount);
        accountPreChanged.putExtra("extra_update_type", 1);
        Bundle extra = new Bundle();
        extra.putBoolean("extra_wipe_data", wipeData);
        accountPreChanged.putExtra("extra_bundle", extra);
        activity.sendBroadcast(accountPreChanged);
        mRemoveAccountTask = new RemoveAccountTask(this, activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
    }

    /**
     * The activation SMS offer for find-device closed: the switch shows the real state again.
     */
    final void onActivateDialogDismissed() {
        updateFindDeviceState();
    }

    /**
     * Does nothing while paused or while mIsUpdating is set; otherwise it rereads master sync and
     * rebuilds and restates the sync rows.
     */
    final void refreshSyncState() {
        if (isResumed() && !mIsUpdating.get()) {
            mSyncEnablePref.setChecked(ContentResolver.getMasterSyncAutomatically());
            setFeedsState();
        }
    }

    final void updateFindDeviceState() {
        Activity activity = getActivity();
        SimTelephonyApi telephonyManager = TelephonyManagerFactory.getTelephonyManager(getActivity());
        // Only slots 0 and 1 are checked here, unlike the getPhoneCount loops elsewhere in this
        // class.
        boolean simReady = telephonyManager.isSimInserted(0) || telephonyManager.isSimInserted(1);
        if (!simReady) {
            mFindDevicePref.setSummary(getString(R.string.no_sim));
            mFindDevicePref.setChecked(false);
            mFindDevicePref.setEnabled(false);
        } else {
            boolean enabled = MiCloudTaskService.isFindDeviceEnabled(activity, mAccount);
            mFindDevicePref.setChecked(enabled);
            // While the task service is busy, the switch shows the state being moved to and cannot
            // be touched. For example, a switch that is currently on and busy reads "disabling"
            // and is shown off.
            if (MiCloudTaskService.isBusy()) {
                mFindDevicePref.setSummary(enabled ? getString(R.string.find_device_disabling) : getString(R.string.find_device_enabling));
                mFindDevicePref.setChecked(!enabled);
                mFindDevicePref.setEnabled(false);
            } else {
                mFindDevicePref.setSummary(null);
                mFindDevicePref.setEnabled(true);
            }
        }
    }

    /**
     * Keeps only authorities listed in sSyncAuthorities. Visible ones count only when their
     * account type is "com.xiaomi", while invisible ones go to mHiddenAuthorities whatever their
     * type. Each kept authority gets a row with its own settings screen when AccountUtils returns
     * a settings intent, otherwise a plain on/off row; the rows are then sorted and re-added.
     */
    private void rebuildSyncPreferences() {
        mHiddenAuthorities.clear();
        SyncAdapterType[] authorities = ContentResolver.getSyncAdapterTypes();

        List<String> authorityList = new ArrayList<String>();
        for (SyncAdapterType authority : authorities) {
            // binarySearch returns a negative value when the authority is absent, so greater than
            // -1 means it was found.
            if (Arrays.binarySearch(sSyncAuthorities, authority.authority) > -1) {
                if (authority.isUserVisible()) {
                    if ("com.xiaomi".equals(authority.accountType)) {
                        authorityList.add(authority.authority);
                    }
                } else {
                    mHiddenAuthorities.add(authority.authority);
                }
            }
        }
        //生成mPreferenceList，并add至mDataCategory
        mDataCategory.removeAll();
        mPreferenceList.clear();
        for (String authority : authorityList) {
            // is a feed special and have config activity
            Intent conf = AccountUtils.getSyncSettingsIntent(getActivity(), mAccount, authority);
            if (conf != null) {
                addTwoLevelPreference(authority, conf);
            } else {
                // is a normal feed with only on/off control
                addSyncPreference(mAccount, authority);
            }
        }
        // sort preferences
        Collections.sort(mPreferenceList, mPreferenceComparator);
        int N = mPreferenceList.size();
        for (int i = 0; i < N; i++) {
            Preference pref = mPreferenceList.get(i);
            mDataCategory.addPreference(pref);
        }
    }

    private void addSyncPreference(Account account, String authority) {
        SyncStatePreference pref = mSyncPrefs.get(authority);
        // A new row is cached only after its provider resolves; when it does not, the row is
        // dropped and the next rebuild tries again.
        if (pref == null) {
            pref = new SyncStatePreference(getActivity(), account, authority);
            pref.setPersistent(false);
            ProviderInfo info = getPackageManager().resolveContentProvider(authority, 0);
            if (info == null) {
                Log.w("MiCloudSettingsFragment", "no provider info for authority:" + authority);
                return;
            }
            CharSequence label = info.loadLabel(getPackageManager());
            if (TextUtils.isEmpty(label)) {
                Log.e("MiCloudSettingsFragment", "Provider needs a label for authority '" + authority + "'");
                // An empty provider label falls back to the authority string itself as the title.
                label = authority;
            }
            pref.setTitle(label);
            pref.setKey(authority);
            // getAuthorityIcon returns null, so the provider's own icon is the one used.
            Drawable icon = getAuthorityIcon(authority);
            if (icon != null) {
                pref.setIcon(icon);
            } else { // use default app icon
                pref.setIcon(info.loadIcon(getPackageManager()));
            }
            mSyncPrefs.put(authority, pref);
        }
        mPreferenceList.add(pref);
    }

    private Drawable getAuthorityIcon(String authority) {
        return null;
    }

    private void addTwoLevelPreference(String authority, Intent intent) {
        TwoLevelSyncStatePreference pref = mTwoLevelPrefs.get(authority);
        // Unlike addSyncPreference, the provider is resolved even for a cached row, so a row whose
        // provider no longer resolves is left out of this rebuild.
        ProviderInfo info = getPackageManager().resolveContentProvider(authority, 0);
        if (info == null) {
            Log.w("MiCloudSettingsFragment", "no provider info for authority:" + authority);
            return;
        }
        CharSequence label = info.loadLabel(getPackageManager());
        if (TextUtils.isEmpty(label)) {
            Log.e("MiCloudSettingsFragment", "Provider needs a label for authority '" + authority + "'");
            label = authority;
        }
        if (pref == null) {
            pref = TwoLevelSyncStatePreference.create(getActivity(), getPreferenceManager());
            pref.setTitle(label);
            pref.setKey(authority);
            pref.setAccount(mAccount);
            pref.setAuthority(authority);
            pref.setIntent(intent);

            mTwoLevelPrefs.put(authority, pref);
        }
        mPreferenceList.add(pref);
    }

    private PackageManager getPackageManager() {
        return getActivity().getPackageManager();
    }

    /**
     * The running syncs are read before the rebuild. Rows for sync providers are told whether a
     * SIM is missing, while other rows always get false, and the row type chooses between
     * MiCloudSyncUtils and MiCloudDialogs for the update.
     */
    final void setFeedsState() {
        List<SyncInfo> currentSyncs = ContentResolver.getCurrentSyncs();

        rebuildSyncPreferences();

        SimTelephonyApi telephonyManager = TelephonyManagerFactory.getTelephonyManager(getActivity());
        boolean simReady = telephonyManager.isSimInserted(0) || telephonyManager.isSimInserted(1);

        int N = mDataCategory.getPreferenceCount();
        for (int i = 0; i < N; i++) {
            Preference pref = mDataCategory.getPreference(i);
            if (pref instanceof SyncStatePreference) {
                SyncStatePreference syncPref = (SyncStatePreference) pref;
                if (MiCloudSyncUtils.isSyncProvider(syncPref.getAuthority())) {
                    MiCloudSyncUtils.updateSyncPreference(getActivity(), currentSyncs, syncPref, true, !simReady, ActivateService.isFirstSimFlagSet(), "");
                } else {
                    MiCloudSyncUtils.updateSyncPreference(getActivity(), currentSyncs, syncPref, true, false, false, "");
                }
            } else if (pref instanceof TwoLevelSyncStatePreference) {
                TwoLevelSyncStatePreference syncPref = (TwoLevelSyncStatePreference) pref;
                if (MiCloudSyncUtils.isSyncProvider(syncPref.getAuthority())) {
                    MiCloudDialogs.updateSyncPreference(getActivity(), currentSyncs, !simReady, syncPref);
                } else {
                    MiCloudDialogs.updateSyncPreference(getActivity(), currentSyncs, false, syncPref);
                }
            }
        }

        // update menu since sync state may change in response to this
        getActivity().invalidateOptionsMenu();
    }

    /** 处理同步首选项点击 */
    private void handleSyncPrefClick(int simId, SyncStatePreference pref) {
        // Compares the switch with the authority's current automatic-sync setting and acts only
        // when they differ. One-time sync mode skips the comparison and turns syncing on directly.
        String authority = pref.getAuthority();
        Account account = pref.getAccount();
        boolean oldSyncEnabled = ContentResolver.getSyncAutomatically(account, authority);
        if (pref.isOneTimeSyncMode()) {
            Log.v("MiCloudSettingsFragment", "one time sync mode");
            AccountUtils.setSyncEnabled(account, authority, true);
        } else {
            boolean syncOn = pref.isChecked();
            Log.v("MiCloudSettingsFragment", "sync on:" + syncOn + ", old sync state:" + oldSyncEnabled);
            // A sync provider is turned on only when showSimNotReadyDialog returns true for this
            // SIM; on false the click stops here, and RefreshRunnable is what the dialog is
            // handed.
            if (syncOn && MiCloudSyncUtils.isSyncProvider(authority) && !MiCloudSyncUtils.showSimNotReadyDialog(getActivity(), simId, new RefreshRunnable(this))) {
                return;
            }
            if (syncOn != oldSyncEnabled) {
                // if we want to turn on sync, we will check with simcard data first before actually toggling sync
                if (syncOn && MiCloudSyncUtils.isSyncProvider(authority)) {
                    // Turning on a sync provider waits for the activation check on this SIM, with
                    // CheckResultListener receiving the outcome. The task is stored in
                    // mFindDeviceTask, so onDestroy cancels it as well.
                    mFindDeviceTask = new ActivationCheckTask(this, getActivity(), new CheckResultListener(this, account, authority, simId));
                    mFindDeviceTask.execute(simId);
                } else {
                    TaskExecutor.execute(new AccountRunnable(this, account, authority, syncOn), 1);
                    refreshSyncState();
                }
            }
        }
    }

    /**
     * Automatic sync is always written. The call to AccountUtils is skipped only when a sync
     * provider is being turned on while the first-SIM flag is set.
     */
    final void setAuthoritySync(Account account, String authority, boolean syncOn) {
        ContentResolver.setSyncAutomatically(account, authority, syncOn);
        if (syncOn && MiCloudSyncUtils.isSyncProvider(authority)) {
            if (ActivateService.isFirstSimFlagSet()) {
                return;
            }
        }
        AccountUtils.setSyncEnabled(account, authority, syncOn);
    }

    @Override
    public void onAccountsUpdated(Account[] accounts) {
        if (!mIsUpdating.get()) {
            refreshSyncState();
        }
        // Account equality covers both name and type, so the host closes once this exact account
        // disappears from the list.
        if (!containsAccount(accounts, mAccount)) {
            Log.w("MiCloudSettingsFragment", "account removed, finish activity, account: " + mAccount.name);
            Activity activity = getActivity();
            activity.finish();
        }
    }

    private boolean containsAccount(Account[] accounts, Account acc) {
        for (Account account : accounts) {
            if (account.equals(acc)) {
                return true;
            }
        }
        return false;
    }

    private void toggleFindDevice(final SyncStatePreference pref) {
        boolean enable = pref.isChecked();
        // Turning on requires checkSimReady to pass; when it does not, ResetRunnable is handed to
        // the dialog and nothing else happens.
        if (enable && !MiCloudDialogs.checkSimReady(getActivity(), new ResetRunnable(this))) {
            return;
        }
        boolean enablenow = MiCloudTaskService.isFindDeviceEnabled(getActivity(), mAccount);
        // When the switch already matches the stored state, the click changes nothing.
        if (enable != enablenow) {
            if (enable) {
                if (mFindDeviceTask != null) {
                    mFindDeviceTask.cancel(true);
                }
                SimTelephonyApi telephonyManager = TelephonyManagerFactory.getTelephonyManager(getActivity());

                // Only slots whose SIM id is non-empty are checked, while CheckResultHandler still
                // receives the full slot count. For example, with two slots and a SIM only in slot
                // 1, the task runs with [1] and the handler gets 2.
                int simCount = telephonyManager.getPhoneCount();
                ArrayList<Integer> simIds = new ArrayList<Integer>(simCount);
                for (int simId = 0; simId < simCount; simId++) {
                    if (!TextUtils.isEmpty(telephonyManager.getSimId(simId))) {
                        simIds.add(simId);
                    }
                }
                mFindDeviceTask = new ActivationCheckTask(this, getActivity(), new CheckResultHandler(this, simCount));
                AsyncTaskUtils.executeDefault(mFindDeviceTask, simIds.toArray(new Integer[simIds.size()]));
            } else {
                // Turning off needs the user to verify first; request code 3 then disables
                // find-device in onActivityResult.
                Intent intent = new Intent(getActivity(), QuickLoginActivity.class);
                intent.putExtra("verify_only", true);
                startActivityForResult(intent, 3);
            }
        }
    }

    /**
     * Maps each authority to its position in sSyncAuthorities; on debug builds FinanceProvider
     * maps to 0 and SmsProvider to 1, otherwise SmsProvider maps to 0.
     */
    private void buildAuthorityIndex() {
        for (int i = 0; i < sSyncAuthorities.length; i++) {
            mAuthorityIndex.put(sSyncAuthorities[i], i);
        }
    }

    /** 参数中带有自动同步开关时，按其设置各同步项 */
    public static void applyAutoEnableSync(Bundle bundle, Account account) {
        // Acts only when the key is present, even if its value is false. Each listed authority
        // then becomes syncable (1) or not (0), and its automatic sync is set to match.
        if (bundle.containsKey("extra_auto_enable_sync")) {
            boolean enable = bundle.getBoolean("extra_auto_enable_sync", false);
            for (int i = 0; i < sSyncAuthorities.length; i++) {
                ContentResolver.setIsSyncable(account, sSyncAuthorities[i], enable ? 1 : 0);
                ContentResolver.setSyncAutomatically(account, sSyncAuthorities[i], enable);
            }
        }
    }

    /**
     * The comparator, the observer and the receiver are created once with the fragment; the last
     * two are registered in onResume and removed in onPause.
     */
    private Comparator<Preference> mPreferenceComparator = new PreferenceOrderComparator(this);
    private SyncStatusObserver mSyncStatusObserver = new SyncStatusListener(this);
    private BroadcastReceiver mReceiver = new AccountStateReceiver(this);

    /**
     * getActivity must not be null here, so this is only called while the fragment is attached.
     */
    final void finishHost() {
        Activity activity = getActivity();
        activity.finish();
    }

    // 显示警告条
    View mWarnBar;
    /**
     * The bar's views exist only after the first showWarning inflates the stub; onClick compares
     * against them, and null fields never match a view.
     */
    private TextView mWarnText;
    private View mWarnClose;
    private View mWarnButton;

    /**
     * Does nothing unless resumed. Type 1 makes the text open the status screen with no close or
     * button, type 2 adds the close control, and type 3 shows only the button and makes the text
     * inert.
     */
    private void showWarning(int stringId, int iconType) {
        if (!isResumed()) {
            return;
        }

        // The stub can be inflated only once, so later calls make the existing bar visible again
        // and just change its text.
        if (mWarnBar == null) {
            ViewStub stub = (ViewStub) mRootView.findViewById(R.id.warn_bar_stub);
            mWarnBar = stub.inflate();
            mWarnText = (TextView) mWarnBar.findViewById(R.id.warn_text);
            mWarnText.setText(stringId);
            mWarnClose = mWarnBar.findViewById(R.id.warn_close);
            mWarnClose.setOnClickListener(this);
            mWarnButton = mWarnBar.findViewById(R.id.warn_btn);
            mWarnButton.setOnClickListener(this);
        } else {
            mWarnBar.setVisibility(View.VISIBLE);
            TextView warnStorageText = mWarnText;
            warnStorageText.setText(stringId);
        }
        if (1 == iconType) {
            mWarnText.setOnClickListener(this);
            mWarnClose.setVisibility(View.GONE);
            mWarnButton.setVisibility(View.GONE);
        } else if (2 == iconType) {
            mWarnText.setOnClickListener(this);
            mWarnClose.setVisibility(View.VISIBLE);
            mWarnButton.setVisibility(View.GONE);
        } else if (3 == iconType) {
            mWarnText.setOnClickListener(null);
            mWarnClose.setVisibility(View.GONE);
            mWarnButton.setVisibility(View.VISIBLE);
        }
        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.appear);
        mWarnBar.startAnimation(animation);
    }

    private void hideWarning() {
        // Animates only a bar that exists and is visible; the listener built with this fragment
        // runs when the disappear animation ends.
        if (mWarnBar != null && mWarnBar.getVisibility() == View.VISIBLE) {
            Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.disappear);
            animation.setAnimationListener(new HideOnAnimationEndListener(this));
            mWarnBar.startAnimation(animation);
        }
    }

    /**
     * Outcomes of a phone activation check, held in mPendingCheckResult and passed to a
     * CheckResultCallback by processCheckPhoneResult.
     */
    enum CheckResult {
        RESULT_OK, RESULT_NOT_ACTIVATED, RESULT_IO_ERROR
    }
}
