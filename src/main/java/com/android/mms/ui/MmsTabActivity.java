/*
 * Hosts the conversation list and a hidden search fragment in one container, and drives the title
 * bar, the settings drop-down and search mode around them. onCreate builds both fragments. onStart
 * inflates the title bar from the conversation fragment's view and may start an activation status
 * query. onResume refreshes red points and guides, may prompt about old or wild messages, keeps
 * push activation going and, from the second resume on, tries an upgrade check. Search mode
 * attaches a text watcher that forwards queries to the search fragment, which is shown or hidden
 * through updateSearchFragementVisibility.
 */
package com.android.mms.ui;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import ixtavex.android.app.ActionBarActivity;
import ixtavex.android.app.AlertDialogBase;
import ixtavex.android.app.AlertDialogBuilder;
import com.xiaomi.mms.providers.SmsProviderContract;
import ixtavex.android.provider.MessageContract;

import com.android.mms.MmsApp;
import com.android.mms.data.ContactSearchCache;
import com.android.mms.util.MmsPreferenceManager;
import com.miui.mmslite.R;
import com.xiaomi.channel.tools.AsyncTaskUtils;
import com.xiaomi.common.library.HandlerUtils;
import com.xiaomi.mms.channel.common.prefs.ChannelPrefs;
import com.xiaomi.mms.feature.conclusion.ConclusionUtils;
import com.xiaomi.mms.gray.upgrade.UpgradeUtils;
import com.xiaomi.mms.transaction.MidSyncService;
import com.xiaomi.mms.transaction.MxActivateService;
import com.xiaomi.mms.utils.GuidePopupHelper;
import com.xiaomi.mms.utils.festival.FestivalReminder;
import com.xiaomi.mms.utils.festival.FestivalStartInfo;
import com.xiaomi.mms.utils.festival.FestivalStartInfoReceiver;
import com.xiaomi.mms.utils.festival.FestivalStartUtils;
import com.xiaomi.mms.utils.finance.FinanceHelper;
import com.xiaomi.mms.utils.finance.FinanceUtils;
import com.xiaomi.mmslite.xmsf.account.cloud.FragmentSwitcher;
import mifx.miui.analytics.AnalyticsTracker;

import java.util.Calendar;

import selterix.util.UpgradeChecker;

import mifx.miui.account.AccountHelper;
import mifx.miui.device.DeviceInfo;
import mifx.miui.lockpattern.ChooseLockSettingsHelper;
import mifx.miui.msim.DualSimModels;
import mifx.miui.msim.manager.SimTelephonyApi;
import mifx.miui.msim.manager.TelephonyManagerFactory;
import mifx.miui.util.CommonUtils;
import mifx.miui.v5.widget.ViewGroupUtils;
import mifx.miui.widget.DropDownPopupWindow;
import mifx.miui.widget.SimpleDialogFragment;

public class MmsTabActivity
  extends ActionBarActivity
{
  /**
   * One hour in milliseconds; askEnableMx compares against the same value, written as a literal,
   * as the minimum gap between activation reminders.
   */
  private static final long ACTIVATION_REMINDER_INTERVAL = 3600000L;
  private static final boolean DEBUG = false;
  private static final String LAST_ACTIVATION_REMINDER_TIME = "last_activation_reminder_time";
  private static final String PREF_KEY_RED_POINT_YEAR_CONCLUSION = "pref_key_red_conclusion";
  private static final int REQUEST_CODE_PRIVATE_PASSWORD = 0;
  private static final boolean SHOW_YEAR_CONCLUSION = false;
  private static final String TAG = "MmsTabActivity";
  /**
   * Red point in the settings popup's blessing row; it is looked up again on each popup refresh
   * and hidden once the blessing row is clicked.
   */
  View mBlessingRedView;
  private ConversationFragment mConversationFragment;
  private ChooseLockSettingsHelper mChooseLockSettingsHelper;
  protected EditText mInputView;
  /**
   * Red point on the title bar's more button; it is found in setupTitleBar, so it stays null until
   * the first onStart has run.
   */
  View mMoreidRedView;
  private AlertDialogBase mOldMsgPromptDialog;
  /**
   * Settings drop-down, created lazily on a more-button click; dismissPopup nulls it so the next
   * click builds a new one.
   */
  DropDownPopupWindow mPopupWindow;
  private int mResumeTimes;
  SearchFragment mSearchFragment;
  protected ListView mSearchHistoryView;
  /**
   * setSearchMode acts only when the requested value differs from this, so repeated calls with the
   * same value do nothing.
   */
  private boolean mSearchMode = false;
  protected View mSearchInputView;
  protected ViewGroup mTitleViewContainer;
  /**
   * Read by QueryActivateStatusTask.onPostExecute; it is false from onPause until the next
   * onResume, so the reminder dialog only appears while the activity is resumed.
   */
  public boolean mShouldShowActivateDialog = true;
  private AlertDialogBase mWildMsgPromptDialog;
  private Handler mHandler = new Handler();
  
  /**
   * Attached to the search input only while search mode is on; setSearchMode adds and removes it.
   */
  private TextWatcher mSearchTextWatcher = new TextWatcher()
  {
    @Override
    public void afterTextChanged(Editable editable) {}
    
    @Override
    public void beforeTextChanged(CharSequence text, int start, int count, int after) {}
    
    @Override
    public void onTextChanged(CharSequence text, int start, int before, int count)
    {
      String query;
      // A null or empty query clears results and shows the history list. A non-empty one reveals
      // the search fragment if it is hidden, swaps the history list for the result list and runs
      // the query. Nothing happens while mSearchFragment is null.
      if (text != null) {
        query = text.toString();
      } else {
        query = null;
      }
      if (MmsTabActivity.this.mSearchFragment != null) {
        if (TextUtils.isEmpty(query))
        {
          MmsTabActivity.this.onClearInputSearchText();
          MmsTabActivity.this.mSearchFragment.setSearchHistoryListViewVisibility(true);
        }
        else
        {
          if (MmsTabActivity.this.mSearchFragment.isHidden()) {
            MmsTabActivity.this.updateSearchFragementVisibility(true);
          }
          MmsTabActivity.this.mSearchFragment.setListViewVisibility(true);
          MmsTabActivity.this.mSearchFragment.setSearchHistoryListViewVisibility(false);
          MmsTabActivity.this.mSearchFragment.query(query);
        }
      }
    }
  };
  /**
   * False only until the first onResume ends, so the upgrade check is skipped on the first resume
   * and tried on every later one.
   */
  private boolean needVersionCheck = false;
  
  /**
   * Offers to download messages found for other numbers. It runs only when mms_sync_wild_msg_state
   * is 1, privacy mode is off, a subscriber id exists and a network is available. Each failed
   * guard returns silently, and without an account any open prompt is dismissed.
   */
  private void askDownloadWildMessages()
  {
    if (AccountHelper.findXiaomiAccount(getApplicationContext()) == null)
    {
      if ((mWildMsgPromptDialog != null) && (mWildMsgPromptDialog.isShowing())) {
        mWildMsgPromptDialog.dismiss();
      }
      return;
    }
    if (Settings.System.getInt(getContentResolver(), "mms_sync_wild_msg_state", 0) != 1) {
      return;
    }
    if (MessageUtils.isPrivacyModeEnabled(this)) {
      return;
    }
    TelephonyManager telephonyManager = (TelephonyManager)getSystemService("phone");
    if (TextUtils.isEmpty(telephonyManager.getSubscriberId())) {
      return;
    }
    NetworkInfo networkInfo = ((ConnectivityManager)getSystemService("connectivity")).getActiveNetworkInfo();
    if ((networkInfo == null) || (!networkInfo.isAvailable())) {
      return;
    }
    // The stored numbers are shown on their own line below the prompt text.
    String numbers = "\n" + Settings.System.getString(getContentResolver(), "mms_sync_wild_numbers");
    // An older prompt is dismissed first, so only the latest one is on screen and tracked in
    // mWildMsgPromptDialog.
    if ((mWildMsgPromptDialog != null) && (mWildMsgPromptDialog.isShowing())) {
      mWildMsgPromptDialog.dismiss();
    }
    AlertDialogBuilder builder = new AlertDialogBuilder(this);
    builder.setTitle(R.string.found_wild_messages_title);
    builder.setMessage(getString(R.string.found_wild_messages, new Object[] { numbers }));
    builder.setCancelable(true);
    builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
    {
      @Override
      public void onClick(DialogInterface dialog, int which)
      {
        // State 2, with the numbers cleared, records acceptance before a sync is forced; leaving
        // state 1 stops later resumes from prompting again.
        Settings.System.putInt(getContentResolver(), "mms_sync_wild_msg_state", 2);
        Settings.System.putString(getContentResolver(), "mms_sync_wild_numbers", null);
        MessageUtils.forceSync(MmsTabActivity.this);
      }
    });
    builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener()
    {
      @Override
      public void onClick(DialogInterface dialog, int which)
      {
        // State 3 records refusal; like acceptance, it moves the state off 1.
        Settings.System.putInt(getContentResolver(), "mms_sync_wild_msg_state", 3);
        Settings.System.putString(getContentResolver(), "mms_sync_wild_numbers", null);
      }
    });
    mWildMsgPromptDialog = builder.show();
  }
  
  /**
   * Called from onStart. It queries the activation status only when at least one SIM is inserted,
   * Mx is not activated, slot 0 is not activated and more than an hour has passed since the last
   * reminder. The first ready slot found starts one query task, the MiuiQueryActivateStatusTask
   * variant when MmsApp.shouldUseMiuiAccount() is true, and the method then returns.
   */
  private void askEnableMx()
  {
    SimTelephonyApi simApi = TelephonyManagerFactory.getTelephonyManager(this);
    boolean hasSimInserted = false;
    for (int i = 0; i < simApi.getPhoneCount(); i++)
    {
      if (simApi.isSimInserted(i))
      {
        hasSimInserted = true;
        break;
      }
    }
    if (!hasSimInserted) {
      return;
    }
    SharedPreferences prefs = MmsPreferenceManager.getMmsSharedPreferences(this);
    long now = System.currentTimeMillis();
    long lastReminderTime = prefs.getLong("last_activation_reminder_time", 0L);
    // For example, with a stored time of 1,000,000 and now at 4,000,000, the gap is 3,000,000,
    // which is not above 3,600,000, so nothing is queried; at 4,600,001 the query may run. A
    // missing key reads as 0, so the first check passes.
    if ((!MxActivateService.isMxActivated(this)) && (!MxActivateService.isSimActivated(0)) && (now - lastReminderTime > 3600000L))
    {
      SimTelephonyApi readySimApi = TelephonyManagerFactory.getTelephonyManager(this);
      int phoneCount = readySimApi.getPhoneCount();
      for (int i = 0; i < phoneCount; i++)
      {
        // query the activation status once a SIM card is ready
        if (readySimApi.getSimState(i) == 5)
        {
          if (MmsApp.shouldUseMiuiAccount()) {
            AsyncTaskUtils.executeDefault(new MiuiQueryActivateStatusTask(this), new Void[0]);
            return;
          }
          AsyncTaskUtils.executeDefault(new QueryActivateStatusTask(this), new Void[0]);
          return;
        }
      }
      // With no ready slot nothing is queried, and the next onStart tries again.
      return;
    }
    // the clock was set back, forget the stored reminder time
    if (now < lastReminderTime) {
      // When now is below the stored time, now minus that time is negative and the hour test could
      // not pass until the clock caught up; removing the key makes it read as 0 on the next start.
      prefs.edit().remove("last_activation_reminder_time").commit();
    }
  }
  
  /**
   * Offers to move messages stored under other accounts to the current account. It runs only when
   * mms_upload_old_msg_state is 1, privacy mode is off, a subscriber id exists, a network is
   * available and an account of the queried type is present.
   */
  private void askUploadOldMessages()
  {
    if (Settings.System.getInt(getContentResolver(), "mms_upload_old_msg_state", 0) != 1) {
      return;
    }
    if (MessageUtils.isPrivacyModeEnabled(this)) {
      return;
    }
    TelephonyManager telephonyManager = (TelephonyManager)getSystemService("phone");
    if (TextUtils.isEmpty(telephonyManager.getSubscriberId())) {
      return;
    }
    NetworkInfo networkInfo = ((ConnectivityManager)getSystemService("connectivity")).getActiveNetworkInfo();
    if (networkInfo == null) {
      return;
    }
    if (!networkInfo.isAvailable()) {
      return;
    }
    String accounts = Settings.System.getString(getContentResolver(), "mms_upload_old_msg_accounts");
    final String currentAccount = queryXiaomiAccountName();
    if (currentAccount == null) {
      return;
    }
    if ((mOldMsgPromptDialog != null) && (mOldMsgPromptDialog.isShowing())) {
      mOldMsgPromptDialog.dismiss();
    }
    AlertDialogBuilder builder = new AlertDialogBuilder(this);
    builder.setTitle(R.string.found_old_messages_title);
    builder.setMessage(getString(R.string.found_old_messages, new Object[] { accounts, currentAccount }));
    builder.setCancelable(true);
    builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
    {
      @Override
      public void onClick(DialogInterface dialog, int which)
      {
        // The state is reset to 0 before the updates so the prompt is not offered again. Rows
        // whose account is set and differs from the current one are then moved to it, with bind_id
        // 0 and disable_merge_local_key true, in both providers before a sync is forced. Rows with
        // a null account are left as they are.
        Settings.System.putInt(getContentResolver(), "mms_upload_old_msg_state", 0);
        Settings.System.putString(getContentResolver(), "mms_upload_old_msg_accounts", null);
        ContentValues conversationValues = new ContentValues();
        ContentValues messageValues = new ContentValues();
        conversationValues.put("account", currentAccount);
        conversationValues.put("bind_id", Integer.valueOf(0));
        conversationValues.put("disable_merge_local_key", Boolean.valueOf(true));
        messageValues.put("account", currentAccount);
        messageValues.put("bind_id", Integer.valueOf(0));
        messageValues.put("disable_merge_local_key", Boolean.valueOf(true));
        getContentResolver().update(SmsProviderContract.CONTENT_URI, conversationValues, "account is not null and account != ?", new String[] { currentAccount });
        getContentResolver().update(MessageContract.CONTENT_URI, messageValues, "account is not null and account != ?", new String[] { currentAccount });
        MessageUtils.forceSync(MmsTabActivity.this);
      }
    });
    builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener()
    {
      @Override
      public void onClick(DialogInterface dialog, int which)
      {
        // Declining also resets the state to 0, so either answer shows the prompt only once per
        // raised flag.
        Settings.System.putInt(getContentResolver(), "mms_upload_old_msg_state", 0);
        Settings.System.putString(getContentResolver(), "mms_upload_old_msg_accounts", null);
      }
    });
    mOldMsgPromptDialog = builder.show();
  }
  
  /**
   * Checks two slots on dual-SIM models and slot 0 otherwise; each slot with Mx enabled but not
   * yet activated gets an activation request. Runs on every resume.
   */
  private void ensurePushConnection()
  {
    int simCount = DualSimModels.supportDualSimCards() ? 2 : 1;
    for (int i = 0; i < simCount; i++)
    {
      if ((MxActivateService.isMxEnabled(this, i)) && (!MxActivateService.isSimActivated(i))) {
        MxActivateService.activate(this, i, true, false);
      }
    }
  }
  
  /**
   * Adds both fragments to R.id.screen_container, hides the search fragment and executes at once.
   * This way mSearchFragment is hidden and the conversation fragment's view exists before
   * setupTitleBar reads it in onStart. Committing with state loss allowed avoids the exception a
   * plain commit throws after state is saved.
   */
  private void createFragments()
  {
    FragmentManager fragmentManager = getFragmentManager();
    FragmentTransaction transaction = fragmentManager.beginTransaction();
    mConversationFragment = new ConversationFragment();
    mSearchFragment = new SearchFragment();
    FragmentSwitcher.showFragment(fragmentManager, R.id.screen_container, mConversationFragment);
    FragmentSwitcher.showFragment(fragmentManager, R.id.screen_container, mSearchFragment);
    transaction.hide(mSearchFragment);
    transaction.commitAllowingStateLoss();
    fragmentManager.executePendingTransactions();
  }
  
  /**
   * Returns the name of the first account of this type, or null when there is none;
   * askUploadOldMessages stops on null.
   */
  private String queryXiaomiAccountName()
  {
    Account[] accounts = AccountManager.get(this).getAccountsByType("com.xiaomi");
    return accounts.length == 0 ? null : accounts[0].name;
  }
  
  /**
   * Stores 1 under key, the value that updateSettingRedPoint and isShowHighLightDetail treat as
   * seen, then refreshes the more-button red point.
   */
  private void recordSettingClicked(String key)
  {
    MmsPreferenceManager.getMmsSharedPreferences(this).edit().putInt(key, 1).commit();
    updateSettingMoreidRedPoint();
  }
  
  private void showYearConclusionDialog()
  {
    ConclusionUtils.showPermissionDialog(this);
  }
  
  /**
   * Puts the current festival's name into the blessing row when a festival with a non-empty name
   * exists; otherwise the row keeps its layout text. The row's red point follows
   * isShowFestivalHighLight.
   */
  private void updateSettingBlessingViewTextAndRedPoint(View view)
  {
    view.findViewById(R.id.blessing_linearlayout);
    FestivalStartInfo festival = FestivalStartUtils.getCurrentFestival();
    if ((festival != null) && (!TextUtils.isEmpty(festival.name)))
    {
      ((TextView)view.findViewById(R.id.blessing_textview)).setText(getString(R.string.festival_send_message_format, new Object[] { festival.getName() }));
    }
    mBlessingRedView = view.findViewById(R.id.blessing_red_point);
    View redPoint = mBlessingRedView;
    int visibility;
    if (isShowFestivalHighLight()) {
      // 0 is View.VISIBLE and 8 is View.GONE.
      visibility = 0;
    } else {
      visibility = 8;
    }
    redPoint.setVisibility(visibility);
  }
  
  /**
   * Mirrors isShowFestivalHighLight onto the title bar red point. It is called from onResume,
   * after a blessing click and after recordSettingClicked, and needs setupTitleBar to have run
   * first.
   */
  private void updateSettingMoreidRedPoint()
  {
    if (!isShowFestivalHighLight()) {
      mMoreidRedView.setVisibility(View.GONE);
    } else {
      mMoreidRedView.setVisibility(View.VISIBLE);
    }
  }
  
  /**
   * Shows the red point while the preference key still reads 0 or is unset, and hides it once it
   * is set; a view id that is not found is ignored.
   */
  private void updateSettingRedPoint(View view, int redPointId, String key)
  {
    View redPoint = view.findViewById(redPointId);
    if (redPoint != null) {
      if (MmsPreferenceManager.getMmsSharedPreferences(this).getInt(key, 0) == 0) {
        redPoint.setVisibility(View.VISIBLE);
      } else {
        redPoint.setVisibility(View.GONE);
      }
    }
  }
  
  /**
   * A popup that is not showing is kept. A dismissed one is nulled so the next more-button click
   * rebuilds it through createSettingView.
   */
  final void dismissPopup()
  {
    if ((mPopupWindow != null) && (mPopupWindow.isShowing()))
    {
      mPopupWindow.dismiss();
      mPopupWindow = null;
    }
  }
  
  /**
   * Dim layer shown behind the settings popup; callers check for null because findViewById returns
   * null when the id is absent.
   */
  public View getSettingPopupBkgLayer()
  {
    return findViewById(R.id.dimiss_setting_layer);
  }
  
  /**
   * Builds the settings drop-down from its layout. Each row dismisses the popup, opens its screen
   * and logs an analytics event. The method then fills the blessing row's text and red point.
   */
  public void createSettingView()
  {
    View contentView = ViewGroupUtils.inflate(this, R.layout.conversation_settings_popup_layout, null, false);
    mPopupWindow = new DropDownPopupWindow(this, contentView);
    // Measuring with unspecified specs gives the content its preferred size, which is available
    // before the first show.
    contentView.measure(0, 0);
    mPopupWindow.setFocusable(true);
    mPopupWindow.setOutsideTouchable(true);
    // The transparent background goes together with outside-touch handling so that a tap outside
    // the popup dismisses it.
    ColorDrawable background = new ColorDrawable(getResources().getColor(android.R.color.transparent));
    mPopupWindow.setBackgroundDrawable(background);
    // Any dismissal hides the dim layer that the more-button handler showed.
    mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener()
    {
      @Override
      public void onDismiss()
      {
        if (MmsTabActivity.this.getSettingPopupBkgLayer() != null) {
          MmsTabActivity.this.getSettingPopupBkgLayer().setVisibility(View.GONE);
        }
      }
    });
    contentView.findViewById(R.id.pop_window_close_imageview).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        dismissPopup();
        AnalyticsTracker.trackEvent("001", "2008");
      }
    });
    contentView.findViewById(R.id.setting_textview).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        dismissPopup();
        Intent intent = new Intent(MmsTabActivity.this, MessagingPreferenceActivity.class);
        // Request code -1 asks for no result.
        startActivityIfNeeded(intent, -1);
        AnalyticsTracker.trackEvent("001", "2007");
      }
    });
    contentView.findViewById(R.id.lock_textview).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        dismissPopup();
        Intent intent = new Intent(MmsTabActivity.this, BookmarkActivity.class);
        startActivity(intent);
        AnalyticsTracker.trackEvent("001", "2003");
      }
    });
    contentView.findViewById(R.id.firewall_textview).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        dismissPopup();
        Intent intent = new Intent("android.intent.action.MMSLITE_SET_FIREWALL").setPackage(getPackageName());
        startActivity(intent);
        AnalyticsTracker.trackEvent("001", "2004");
      }
    });
    // The finance row stays hidden unless FinanceUtils.GRAY_ENABLED is set; its work runs on a
    // pool thread instead of the click handler's UI thread.
    if (FinanceUtils.GRAY_ENABLED)
    {
      View financeView = contentView.findViewById(R.id.financial_statements_textview);
      financeView.setVisibility(View.VISIBLE);
      financeView.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View view)
        {
          dismissPopup();
          AsyncTaskUtils.executeOnPoolOne(new AsyncTask<Void, Void, Void>()
          {
            @Override
            protected Void doInBackground(Void... params)
            {
              new FinanceHelper(MmsTabActivity.this).startBackgroundTask(MmsTabActivity.class.getName());
              return null;
            }
          }, new Void[0]);
        }
      });
    }
    contentView.findViewById(R.id.blessing_linearlayout).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        // Recording the click first clears the blessing and more-button red points before the
        // festival screen opens.
        recordBlessingMessageClicked();
        Intent intent = new Intent();
        intent.setClass(MmsTabActivity.this, FestivalMessageSelectTypeActivity.class);
        startActivity(intent);
        dismissPopup();
      }
    });
    updateSettingBlessingViewTextAndRedPoint(contentView);
  }
  
  /**
   * With a password set, a confirm request starts with request code 0, and onActivityResult opens
   * the private list only on success. Without a password, the private list opens directly.
   */
  public void enterPrivateActivity()
  {
    Intent intent = new Intent();
    intent.setPackage(getPackageName());
    if (mChooseLockSettingsHelper.isPasswordSet())
    {
      intent.setAction("android.app.action.CONFIRM_SMS_PASSWORD");
      startActivityForResult(intent, 0);
    }
    else
    {
      startActivity(new Intent(this, PrivateConversationListActivity.class));
    }
  }
  
  /**
   * Inflates the search bar stub; setSearchMode calls this only while the views are still null.
   * The empty click listener makes the bar consume taps, so they do not reach the views beneath
   * it.
   */
  private void inflateSearchInputView()
  {
    mSearchInputView = ((ViewStub)findViewById(R.id.search_input_view)).inflate();
    mSearchInputView.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view) {}
    });
    mInputView = ((EditText)mSearchInputView.findViewById(R.id.search_input));
    mSearchHistoryView = ((ListView)mSearchInputView.findViewById(R.id.search_history_list));
    mSearchFragment.setupSearchHistoryListView();
  }
  
  public boolean isSearchMode()
  {
    return mSearchMode;
  }
  
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
    // -1 is Activity.RESULT_OK, and 0 is the request code enterPrivateActivity uses for the
    // password check.
    if ((resultCode == -1) && (requestCode == 0)) {
      startActivity(new Intent(this, PrivateConversationListActivity.class));
    }
  }
  
  @Override
  public void onBackPressed()
  {
    // Back leaves search mode first; outside it, the task moves to the background and the activity
    // is not finished.
    if (mSearchMode) {
      setSearchMode(false);
    } else {
      moveTaskToBack(true);
    }
  }
  
  /**
   * Clears results while the search fragment is visible, and in every case hides its result list;
   * the text watcher calls this for an empty query, and leaving search mode calls it too.
   */
  final void onClearInputSearchText()
  {
    if (!mSearchFragment.isHidden())
    {
      updateSearchFragementVisibility(true);
      mSearchFragment.clearSearchResult();
    }
    mSearchFragment.setListViewVisibility(false);
  }
  
  @Override
  public void onConfigurationChanged(Configuration newConfig)
  {
    super.onConfigurationChanged(newConfig);
  }
  
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // The layout must be set before createFragments adds fragments to R.id.screen_container.
    setContentView(R.layout.base_screen);
    mChooseLockSettingsHelper = new ChooseLockSettingsHelper(this, 1);
    createFragments();
    MidSyncService.startMidSync(getApplicationContext());
    FestivalReminder.showFestivalReminder(this, true);
    FestivalStartInfoReceiver.register(getApplicationContext());
  }
  
  @Override
  protected void onPause()
  {
    // Cleared before the super call, so a query task that finishes after this point shows no
    // dialog.
    mShouldShowActivateDialog = false;
    super.onPause();
    AnalyticsTracker.onPagePause();
  }
  
  @Override
  protected void onResume()
  {
    super.onResume();
    AnalyticsTracker.onPageResume(this, null);
    updateSettingMoreidRedPoint();
    showGuideIfNeeded();
    NewMessagePopupActivity.dismiss();
    // The old-message and wild-message prompts apply only when the cloud service is absent.
    if (CommonUtils.isCloudServiceAbsent(this))
    {
      askUploadOldMessages();
      askDownloadWildMessages();
    }
    ensurePushConnection();
    if (needVersionCheck) {
      tryCheckUpgrade(true);
    }
    needVersionCheck = true;
    mShouldShowActivateDialog = true;
  }
  
  @Override
  protected void onStart()
  {
    // The title bar is set up on the first start only, after createFragments has given the
    // conversation fragment a view.
    if (mTitleViewContainer == null) {
      setupTitleBar();
    }
    super.onStart();
    // Activation reminders are skipped when DeviceInfo.isCmCarrier is true.
    if (!DeviceInfo.isCmCarrier) {
      askEnableMx();
    }
    ConclusionUtils.remindIfNeeded(this, false);
  }
  
  @Override
  protected void onStop()
  {
    super.onStop();
    // This tag matches the one QueryActivateStatusTask shows its dialog under. Dismissing with
    // state loss allowed avoids failing after the state is saved.
    SimpleDialogFragment reminderDialog = (SimpleDialogFragment)getFragmentManager().findFragmentByTag("ACTIVATION_REMINDER_DIALOG");
    if (reminderDialog != null) {
      reminderDialog.dismissAllowingStateLoss();
    }
  }
  
  /**
   * Stores the click time under festival_last_start_highlight_time, hides the blessing red point
   * if the popup has been built, and refreshes the more-button red point.
   */
  final void recordBlessingMessageClicked()
  {
    SharedPreferences.Editor editor = MmsPreferenceManager.getMmsSharedPreferences(this).edit();
    editor.putLong("festival_last_start_highlight_time", System.currentTimeMillis());
    editor.commit();
    if (mBlessingRedView != null) {
      mBlessingRedView.setVisibility(View.GONE);
    }
    updateSettingMoreidRedPoint();
  }
  
  public void startSearchMode()
  {
    setSearchMode(true);
  }
  
  /**
   * Toggles search mode. Entering loads the contact search cache, attaches the text watcher,
   * slides the bar in and shows the search fragment. Leaving reverses this, and the fragment is
   * hidden only when the slide-out animation ends.
   */
  public void setSearchMode(boolean searchMode)
  {
    if (mSearchMode != searchMode)
    {
      mSearchMode = searchMode;
      final InputMethodManager inputMethodManager = InputMethodManager.peekInstance();
      if ((mSearchInputView == null) || (mSearchHistoryView == null)) {
        inflateSearchInputView();
      }
      // The history list is shown only when it has entries.
      mSearchHistoryView.setVisibility(mSearchHistoryView.getCount() > 0 ? 0 : 8);
      Animation animation;
      if (mSearchMode)
      {
        ContactSearchCache.loadeContactSearchCache();
        mInputView.addTextChangedListener(mSearchTextWatcher);
        animation = AnimationUtils.loadAnimation(getBaseContext(), R.anim.push_down_in);
        mSearchInputView.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener()
        {
          @Override
          public void onAnimationEnd(Animation endedAnimation)
          {
            // Focus and the soft keyboard are requested only once the slide-in animation has
            // ended.
            mInputView.requestFocus();
            inputMethodManager.viewClicked(mInputView);
            inputMethodManager.showSoftInput(mInputView, 0);
          }
          
          @Override
          public void onAnimationRepeat(Animation repeatedAnimation) {}
          
          @Override
          public void onAnimationStart(Animation startedAnimation) {}
        });
        mSearchInputView.setVisibility(View.VISIBLE);
        updateSearchFragementVisibility(true);
      }
      else
      {
        // The watcher is removed first, so clearing the text when the animation ends does not
        // trigger a query.
        mInputView.removeTextChangedListener(mSearchTextWatcher);
        inputMethodManager.hideSoftInputFromWindow(mInputView.getWindowToken(), 0);
        onClearInputSearchText();
        animation = AnimationUtils.loadAnimation(getBaseContext(), R.anim.push_up_out);
        mSearchInputView.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener()
        {
          @Override
          public void onAnimationEnd(Animation endedAnimation)
          {
            mInputView.setText("");
            mSearchInputView.setVisibility(View.GONE);
            updateSearchFragementVisibility(false);
          }
          
          @Override
          public void onAnimationRepeat(Animation repeatedAnimation) {}
          
          @Override
          public void onAnimationStart(Animation startedAnimation) {}
        });
        // Half a second after leaving search, the fast-search guide is offered unless the activity
        // is finishing.
        mHandler.postDelayed(new Runnable()
        {
          @Override
          public void run()
          {
            if (!isFinishing()) {
              GuidePopupHelper.showGuide(MmsTabActivity.this, mTitleViewContainer, R.layout.mx_intro_fast_search, "guide_fast_search");
            }
          }
        }, 500L);
      }
    }
  }
  
  /**
   * Inflates the title from the conversation fragment's stub on the first call only. A long press
   * opens the private area, search enters search mode and more opens the settings popup; the
   * listeners are set again on each call.
   */
  public void setupTitleBar()
  {
    if (mTitleViewContainer == null)
    {
      mTitleViewContainer = ((ViewGroup)((ViewStub)mConversationFragment.getView().findViewById(R.id.search_and_more_view_stub)).inflate().findViewById(R.id.title));
      mMoreidRedView = mTitleViewContainer.findViewById(R.id.moreid_red_point);
    }
    mTitleViewContainer.setOnLongClickListener(new View.OnLongClickListener()
    {
      @Override
      public boolean onLongClick(View view)
      {
        enterPrivateActivity();
        return true;
      }
    });
    mTitleViewContainer.findViewById(R.id.search_id).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        setSearchMode(true);
      }
    });
    mTitleViewContainer.findViewById(R.id.more_id).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        AnalyticsTracker.trackEvent("001", "2002");
        if ((mPopupWindow == null) || (!mPopupWindow.isShowing()))
        {
          if (mPopupWindow == null) {
            createSettingView();
          }
          // A vertical offset of minus the title's measured height moves the drop-down up by one
          // title height, so its top lines up with the title bar's top instead of sitting below
          // it.
          mPopupWindow.showAsDropDown(mTitleViewContainer, 0, 0 - mTitleViewContainer.getMeasuredHeight());
          updateSettingAllRedPoint();
          if (getSettingPopupBkgLayer() != null) {
            getSettingPopupBkgLayer().setVisibility(View.VISIBLE);
          }
        }
      }
    });
  }
  
  /**
   * Manual checks, where isAutoCheck is false, skip the interval test and pass true to
   * startUpgrade. This method does not write last_version_check_time itself.
   */
  protected void tryCheckUpgrade(boolean isAutoCheck)
  {
    Calendar calendar = Calendar.getInstance();
    long lastCheckTime = ChannelPrefs.getLong(this, "last_version_check_time", 0L);
    long elapsed = calendar.getTimeInMillis() - lastCheckTime;
    // automatic checks run at most once a day
    if ((isAutoCheck) && (elapsed <= 86400000L)) {
      return;
    }
    if (UpgradeChecker.getInstance(this).canCheckUpgrade()) {
      UpgradeUtils.startUpgrade(this, !isAutoCheck);
    }
  }
  
  /**
   * Hiding clears results first. The transaction is committed only when it is not empty, and it is
   * executed at once so that isHidden reflects the change right away.
   */
  final void updateSearchFragementVisibility(boolean visible)
  {
    FragmentManager fragmentManager = getFragmentManager();
    FragmentTransaction transaction = fragmentManager.beginTransaction();
    if (!visible) {
      mSearchFragment.clearSearchResult();
    }
    if (visible) {
      transaction.show(mSearchFragment);
    } else {
      transaction.hide(mSearchFragment);
    }
    if (!transaction.isEmpty())
    {
      transaction.commitAllowingStateLoss();
      fragmentManager.executePendingTransactions();
    }
  }
  
  final void updateSettingAllRedPoint()
  {
    // Needs mPopupWindow to exist; the more-button handler calls this right after creating or
    // reusing the popup.
    updateSettingBlessingViewTextAndRedPoint(mPopupWindow.getContentView());
  }
  
  /**
   * Guides are chained across resumes. The settings guide comes first, on a MIUI ROM only. The
   * photo-sender guide follows only once the settings guide is recorded as shown. Each guide is
   * posted 500 ms later.
   */
  private void showGuideIfNeeded()
  {
    if ((MmsApp.isMiuiROM()) && (!GuidePopupHelper.isGuideShown(this, "guide_miui_setting"))) {
      HandlerUtils.postDelayed(new Runnable()
      {
        @Override
        public void run()
        {
          GuidePopupHelper.showMiuiSettingGuide(MmsTabActivity.this, mTitleViewContainer);
        }
      }, 500);
    }
    if ((GuidePopupHelper.isGuideShown(this, "guide_miui_setting")) && (!GuidePopupHelper.isGuideShown(this, "guide_sender_mx_by_photo"))) {
      HandlerUtils.postDelayed(new Runnable()
      {
        @Override
        public void run()
        {
          GuidePopupHelper.showGuide(MmsTabActivity.this, mTitleViewContainer, R.layout.guide_miui_mx, "guide_sender_mx_by_photo");
        }
      }, 500);
    }
  }
  
  private boolean isMiuiMxEnable()
  {
    // A missing secure setting reads as 0, which means disabled.
    return Settings.Secure.getInt(getContentResolver(), "cloud_messaging_on", 0) != 0;
  }
  
  private boolean isShowFestivalHighLight()
  {
    // True while FestivalStartUtils.getActivityFestival() returns a festival.
    return FestivalStartUtils.getActivityFestival() != null;
  }
  
  private boolean isShowHighLightDetail(String key)
  {
    SharedPreferences prefs = MmsPreferenceManager.getMmsSharedPreferences(this);
    // True while the key is unset or 0, and false once recordSettingClicked has stored 1.
    return prefs.getInt(key, 0) == 0;
  }
}
