/*
 * Presents a festival greeting picker. It shows one random sincere message from the local festival
 * database, plus buttons that open sub-pickers for other kinds of message. The chosen text either
 * goes back to the caller as an ACTION_PICK result, or opens NewMessageActivity with the text as
 * the SMS body, depending on the mode fixed in onCreate. onResume reads the saved type filter from
 * shared preferences and starts a background load of one message. After each load, checkForUpdate
 * may start a single process-wide server refresh, tracked by the static sUpdateTask, while
 * per-instance busy flags drop repeated load requests.
 */
package com.android.mms.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import ixtavex.android.app.ActionBarActivity;

import com.android.mms.MmsApp;
import com.android.mms.data.FestivalDatabase;
import com.android.mms.util.MmsPreferenceManager;
import com.miui.mmslite.R;
import com.xiaomi.channel.tools.AsyncTaskUtils;
import com.xiaomi.mms.utils.festival.FestivalReminder;
import com.xiaomi.mms.utils.festival.FestivalStartInfo;
import com.xiaomi.mms.utils.festival.FestivalStartUtils;
import com.xiaomi.mms.utils.festival.FestivalStyle;
import com.xiaomi.mms.utils.log.LogHelper;

import mifx.miui.util.CommonUtils;

public class FestivalMessageSelectTypeActivity extends ActionBarActivity {

    /**
     * Extra keys that setReturnResult puts on the NewMessageActivity intent in normal (non-picker)
     * mode.
     */
    private static final String EXTRA_FORWARD_SIGN = "forwarded_message";
    private static final String EXTRA_SMSBODY = "sms_body";
    
    private static final String TAG = "FestivalMessageSelectTypeActivity";
    
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult; each value
     * must stay distinct, or results would be routed to the wrong case.
     */
    public static final int REQUEST_CODE_TEXTPIC = 100;
    public static final int REQUEST_CODE_COUPLET = 101;
    public static final int REQUEST_CODE_CTS = 102;
    public static final int REQUEST_CODE_RECOMMEND = 103;
    public static final int REQUEST_CODE_SINCEREMESSAGE = 104;
    
    private View mSincereMesageLayoutView;
    private View mSincereSplitView;

    private TextView mFunnyMessageTitleView;
    private TextView mSincereMessageTitleView;
    private TextView mTitleTextView;

    private ImageView mBackView;

    private View mSincereMessageViewAllView;
    private View mSincereMessageRefreshView;
    private TextView mSincereMessageSelectView;
    private TextView mSinceerMessageViewMoreView;
    TextView mSincereMessageTypeTextView;
    TextView mSincereMessageTextView;
    /**
     * Last loaded message with a non-empty body; null until the first successful load, and while
     * null the select button does nothing.
     */
    SincereMessageItem mCurrentSincereMessageItem = null;

    private TextView mCtsButton;
    private TextView mRecommendButton;
    private TextView mCoupletButton;
    private TextView mTextPicButton;

    private ImageView mCtsImageView;
    private ImageView mRecommendImageView;
    private ImageView mCoupletImageView;
    private ImageView mTextPicImageView;

    private View mRootView;
    /**
     * True only when the launching intent's action is exactly ACTION_PICK; it decides both
     * back-key behaviour and how setReturnResult delivers the text.
     */
    private boolean mPickerMode = false;
    
    /**
     * Set before a task is started and cleared in its onPostExecute, so clicks made while a task
     * runs are dropped rather than queued.
     */
    boolean mIsSincereMessageLoadRuning = false;
    boolean mIsSincereMessageLoadMoreRuning = false;
    /**
     * Type filter passed to the database queries; -1 is the "all types" value, matching the
     * defaults used in onResume and resetSelectedCoupletType.
     */
    int mType = -1;
    String mTypeName = null;

    /**
     * Applies the current festival style's backgrounds, text colours and images to the views found
     * in onCreate, so it must run after those lookups. When getDefaultStyle returns null, every
     * view keeps its layout defaults.
     */
    private void setViewResources() {
        FestivalStyle style = FestivalStartUtils.getDefaultStyle();
        if (style != null) {
            Resources r = getResources();
            mRootView.setBackgroundResource(style.selectRes);
            mSincereMessageTitleView.setBackgroundResource(style.titleRes);
            mFunnyMessageTitleView.setBackgroundResource(style.titleRes);
            mSincereMessageTitleView.setTextColor(r.getColor(style.titleColor));
            mFunnyMessageTitleView.setTextColor(r.getColor(style.titleColor));
            mSincereMesageLayoutView.setBackgroundResource(style.messageLayoutRes);
            mSincereSplitView.setBackgroundResource(style.splitColor);
            mSincereMessageSelectView.setBackgroundResource(style.buttonRes);
            mSincereMessageSelectView.setTextColor(r.getColor(style.buttonTextColor));
            mSinceerMessageViewMoreView.setBackgroundResource(style.buttonRes);
            mSinceerMessageViewMoreView.setTextColor(r.getColor(style.buttonTextColor));
            mCtsImageView.setImageResource(style.ctsImageRes);
            mRecommendImageView.setImageResource(style.recommendImageRes);
            mCoupletImageView.setImageResource(style.coupletImageRes);
            mCtsButton.setBackgroundResource(style.ctsTextRes);
            mRecommendButton.setBackgroundResource(style.recommendTextRes);
            mCoupletButton.setBackgroundResource(style.coupletTextRes);
            mCtsButton.setTextColor(r.getColor(style.messageTextColor));
            mRecommendButton.setTextColor(r.getColor(style.messageTextColor));
            mCoupletButton.setTextColor(r.getColor(style.messageTextColor));
        }
    }

    /**
     * In normal mode, back goes to the main messaging screen through MxLauncherActivity instead of
     * the previous screen. In picker mode the activity finishes normally, so the caller gets the
     * default RESULT_CANCELED unless setReturnResult already set a result.
     */
    @Override
    public void onBackPressed() {
        if (!mPickerMode) {
            MxLauncherActivity.startMmsActivity(this);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.festival_select_type_activity);

        mRootView = findViewById(R.id.select_type_layout);

        mSincereMessageTitleView = (TextView) findViewById(R.id.sincere_message_title);
        mFunnyMessageTitleView = (TextView) findViewById(R.id.funny_message_title);
        mSincereMesageLayoutView = findViewById(R.id.sincere_message_layout);
        mSincereSplitView = findViewById(R.id.sincere_split);
        mTitleTextView = (TextView) findViewById(R.id.title);
        mBackView = (ImageView) findViewById(R.id.back);
        // The on-screen back arrow goes through onBackPressed, so it behaves exactly like the
        // hardware back key in both modes.
        mBackView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mSincereMessageViewAllView = findViewById(R.id.sinceremessage_type);
        mSincereMessageViewAllView.setOnClickListener(mButtonClickListener);
        mSincereMessageTextView = (TextView) findViewById(R.id.sinceremessage_body);
        mSincereMessageRefreshView = findViewById(R.id.refresh_sinceremessage);
        mSincereMessageRefreshView.setOnClickListener(mButtonClickListener);
        mSincereMessageSelectView = (TextView) findViewById(R.id.select_current_message);
        mSincereMessageSelectView.setOnClickListener(mButtonClickListener);
        mSinceerMessageViewMoreView = (TextView) findViewById(R.id.view_more_sinceremessage);
        mSinceerMessageViewMoreView.setOnClickListener(mButtonClickListener);
        mCtsButton = (TextView) findViewById(R.id.cts_btn);
        mCoupletButton = (TextView) findViewById(R.id.couplet_btn);
        mTextPicButton = (TextView) findViewById(R.id.textpic_btn);
        mRecommendButton = (TextView) findViewById(R.id.recommend_btn);
        mCtsButton.setOnClickListener(mButtonClickListener);
        mRecommendButton.setOnClickListener(mButtonClickListener);
        mCoupletButton.setOnClickListener(mButtonClickListener);
        mTextPicButton.setOnClickListener(mButtonClickListener);

        mCtsImageView = (ImageView) findViewById(R.id.cts_img);
        mCoupletImageView = (ImageView) findViewById(R.id.couplet_img);
        mTextPicImageView = (ImageView) findViewById(R.id.textpic_img);
        mRecommendImageView = (ImageView) findViewById(R.id.recommend_img);
        mCtsImageView.setOnClickListener(mButtonClickListener);
        mRecommendImageView.setOnClickListener(mButtonClickListener);
        mCoupletImageView.setOnClickListener(mButtonClickListener);
        mTextPicImageView.setOnClickListener(mButtonClickListener);
        // Same id as mSincereMessageViewAllView, so this is the same view, used here as a TextView
        // to show the selected type name.
        mSincereMessageTypeTextView = (TextView) findViewById(R.id.sinceremessage_type);

        String action = getIntent().getAction();
        // A null action, such as the one FestivalRemindShow sends, leaves picker mode off.
        mPickerMode = action != null && action.equals(Intent.ACTION_PICK);

        FestivalStartInfo startInfo = FestivalStartUtils.getCurrentFestival();
        // The title is replaced only when a current festival with a non-empty name exists;
        // otherwise the layout's title stays.
        if (startInfo != null && !TextUtils.isEmpty(startInfo.getName())) {
            mTitleTextView.setText(getString(R.string.festival_send_message_format,
                    startInfo.getName()));
        }
        setViewResources();
    }

    /**
     * Resets the type filter to -1 and the localized "all" name, both in memory and in
     * preferences, so the next onResume reads back the same values. Each edit is committed
     * synchronously and on its own.
     */
    final void resetSelectedCoupletType() {
        mType = -1;
        mTypeName = MmsApp.getApplication().getResources().getString(R.string.all_type);
        SharedPreferences preference = MmsPreferenceManager
                .getMmsSharedPreferences(MmsApp.getApplication());
        preference.edit().putInt("sinceremessage_select_typeid", mType).commit();
        preference.edit().putString("sinceremessage_select_typename", mTypeName).commit();
    }

    /**
     * One listener serves every button and dispatches by view id. The image and the text label of
     * each message kind share a case, so tapping either opens the same screen.
     */
    private OnClickListener mButtonClickListener = new OnClickListener() {

        public void onClick(View v) {
            Intent intent = null;

            switch (v.getId()) {
                case R.id.select_current_message:
                    // Ignored until a message with a non-empty body is loaded.
                    // FestivalReminder.fetchStartInfo is called with its id before the body, with
                    // the nickname text replaced, is delivered through setReturnResult.
                    if (mCurrentSincereMessageItem != null
                            && !TextUtils.isEmpty(mCurrentSincereMessageItem.getBody())) {
                        FestivalReminder.fetchStartInfo(mCurrentSincereMessageItem
                                .getMessageId());
                        setReturnResult(replaceNickName(mCurrentSincereMessageItem.getBody()));
                    }
                    break;

                // Always draws another random message from the local database. It asks the server
                // for more only when checkForUpdate returned false, meaning no full update was
                // started or already running.
                case R.id.refresh_sinceremessage:
                    loadOneSincereMessageFromDBAsync();
                    if (!checkForUpdate()) {
                        loadMoreSincereMessageFromServerAsync();
                    }
                    break;

                case R.id.recommend_img:
                case R.id.recommend_btn:
                    intent = new Intent(FestivalMessageSelectTypeActivity.this,
                            PickerActivity.class);
                    intent.setAction(Intent.ACTION_PICK);
                    // Recommend and text-pic open the same picker with the same pick_type; only
                    // the request code differs between them.
                    intent.putExtra("pick_type", 1);
                    startActivityForResult(intent, REQUEST_CODE_RECOMMEND);
                    break;
                case R.id.textpic_img:
                case R.id.textpic_btn:
                    intent = new Intent(FestivalMessageSelectTypeActivity.this,
                            PickerActivity.class);
                    intent.setAction(Intent.ACTION_PICK);
                    intent.putExtra("pick_type", 1);
                    startActivityForResult(intent, REQUEST_CODE_TEXTPIC);
                    break;
                case R.id.cts_img:
                case R.id.cts_btn:
                    intent = new Intent(FestivalMessageSelectTypeActivity.this,
                            FestivalCtsActivity.class);
                    intent.setAction(Intent.ACTION_PICK);
                    startActivityForResult(intent, REQUEST_CODE_CTS);
                    break;
                case R.id.couplet_img:
                case R.id.couplet_btn:
                    intent = new Intent(FestivalMessageSelectTypeActivity.this,
                            FestivalCoupletActivity.class);
                    intent.setAction(Intent.ACTION_PICK);
                    startActivityForResult(intent, REQUEST_CODE_COUPLET);
                    break;
                case R.id.view_more_sinceremessage:
                    intent = new Intent(FestivalMessageSelectTypeActivity.this,
                            FestivalSincereMessageListActivity.class);
                    intent.setAction(Intent.ACTION_PICK);
                    startActivityForResult(intent, REQUEST_CODE_SINCEREMESSAGE);
                    break;
                // Started without a result. When this activity comes back to the foreground,
                // onResume re-reads the type id and name from preferences, so the label and the
                // next random message follow whatever is stored there.
                case R.id.sinceremessage_type:
                    intent = new Intent(FestivalMessageSelectTypeActivity.this,
                            FestivalSincereMessageTypeActivity.class);
                    startActivity(intent);
                    break;
                default:
                    ;
            }
        }
    };

    /**
     * Runs on every return to the foreground, not just the first start, so each visit shows a
     * fresh random message for the stored type (-1 with the localized "all" name if nothing is
     * stored).
     */
    @Override
    protected void onResume() {
        super.onResume();

        SharedPreferences preference = MmsPreferenceManager
                .getMmsSharedPreferences(MmsApp.getApplication());
        mType = preference.getInt("sinceremessage_select_typeid", -1);
        mTypeName = preference.getString("sinceremessage_select_typename",
                getString(R.string.all_type));
        mSincereMessageTypeTextView.setText(mTypeName);
        loadOneSincereMessageFromDBAsync();
    }

    /**
     * Only RESULT_OK with non-null data is handled. Every sub-picker returns its text in
     * EXTRA_SHORTCUT_NAME, and only sincere-message results go through replaceNickName. An unknown
     * request code still reaches setReturnResult, with null.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String returnMsg = null;
        if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
                switch (requestCode) {
                    case REQUEST_CODE_TEXTPIC:
                        returnMsg = data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);
                        break;
                    case REQUEST_CODE_COUPLET:
                        returnMsg = data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);
                        break;
                    case REQUEST_CODE_CTS:
                        returnMsg = data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);
                        break;
                    case REQUEST_CODE_RECOMMEND:
                        returnMsg = data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);
                        break;
                    case REQUEST_CODE_SINCEREMESSAGE:
                        returnMsg = data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);
                        returnMsg = replaceNickName(returnMsg);
                        break;
                    default:
                        break;
                } // end of switch (requestCode)
                setReturnResult(returnMsg);
            }
        }
    }

    /**
     * In picker mode, the text is returned in EXTRA_SHORTCUT_NAME with RESULT_OK and this activity
     * finishes. Otherwise a new-message screen is opened with the text as sms_body and both
     * festival flags set, and this activity stays underneath; returnMsg may be null in either
     * case.
     */
    final void setReturnResult(String returnMsg) {
        if (mPickerMode) {
            Intent returnIntent = new Intent();
            returnIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, returnMsg);
            setResult(Activity.RESULT_OK, returnIntent);
            finish();
        } else {
            Intent intent = new Intent(this, NewMessageActivity.class);
            intent.putExtra(EXTRA_SMSBODY, returnMsg);
            intent.putExtra(EXTRA_FORWARD_SIGN, true);
            intent.putExtra("is_festival_message", true);
            startActivity(intent);
        }
    }

    /**
     * Runs only when no load from this instance is in flight. The flag is cleared in onPostExecute
     * even if the activity is finishing, so a later instance state cannot stay stuck.
     */
    final void loadOneSincereMessageFromDBAsync() {
        if (!mIsSincereMessageLoadRuning) {
            mIsSincereMessageLoadRuning = true;
            AsyncTaskUtils.executeOnPoolOne(new AsyncTask<Void, Void, SincereMessageItem>() {

                String message = null;

                protected SincereMessageItem doInBackground(Void... params) {
                    SharedPreferences preference = MmsPreferenceManager
                            .getMmsSharedPreferences(MmsApp.getApplication());
                    // mType is read when the task runs on the background thread, so a filter
                    // changed in between is the one used.
                    return FestivalDatabase.getInstance().getOneRandomSincereMessage(mType);
                }

                protected void onPostExecute(SincereMessageItem result) {
                    mIsSincereMessageLoadRuning = false;
                    // Views are only touched while the activity is not finishing. A null or empty
                    // result keeps the previous message on screen instead of blanking it.
                    if (!isFinishing()) {
                        if (result != null && !TextUtils.isEmpty(result.getBody())) {
                            mCurrentSincereMessageItem = result;
                            mSincereMessageTextView.setText(result.getBody());
                        }
                        checkForUpdate();
                    }
                    super.onPostExecute(result);
                }
            });
        }
    }

    /**
     * Returns true when a server update is already running or was just started, and false when the
     * network is unavailable or isRemindDue says no update is due. The stored timestamp defaults
     * to 0 when never written; it is only read here.
     */
    final boolean checkForUpdate() {
        boolean doing = false;
        Context context = this;

        if (CommonUtils.isNetworkAvailable(context)) {
            SharedPreferences preference = MmsPreferenceManager
                    .getMmsSharedPreferences(MmsApp.getApplication());
            long lastTs = preference
                    .getLong("sinceremessage_update_timestamp", 0);

            if (FestivalReminder.isRemindDue(System.currentTimeMillis(), lastTs)) {
                // sUpdateTask is static, so only one update runs across all instances. The check
                // here and the clear in onPostExecute both run on the main thread, so they cannot
                // interleave.
                if (sUpdateTask != null) {
                    LogHelper.verbose(TAG, "Updating is under way, do not initiate another one.");
                    doing = true;
                } else {
                    sUpdateTask = new AsyncTask<Void, Void, Boolean>() {

                        @Override
                        protected Boolean doInBackground(Void... params) {
                            return FestivalDatabase.getInstance().updateSincereMessageFromServer();
                        }

                        @Override
                        protected void onPostExecute(Boolean result) {
                            LogHelper.verbose(TAG, "Done updating messages");
                            Context context = MmsApp.getApplication();

                            // On success, the type filter is reset in preferences even when the
                            // activity is finishing; only the label update is skipped in that
                            // case.
                            if (result) {
                                LogHelper.verbose(TAG, "Succeeded updating messages");
                                resetSelectedCoupletType();
                                if (!isFinishing()) {
                                    mSincereMessageTypeTextView.setText(mTypeName);
                                }
                            }

                            // Cleared whether or not the update succeeded, so a later
                            // checkForUpdate can start a new one.
                            sUpdateTask = null;
                        }
                    };
                    AsyncTaskUtils.executeOnPoolOne(sUpdateTask);
                    doing = true;
                }
            }
        }

        return doing;
    }

    /**
     * 从服务器中读取更多的数据
     */
    final void loadMoreSincereMessageFromServerAsync() {
        // Skipped while a load-more task from this instance is running or when the network is
        // unavailable. It fetches more messages for the current mType.
        Context context = this;

        if (!mIsSincereMessageLoadMoreRuning
                && CommonUtils.isNetworkAvailable(context)) {
            mIsSincereMessageLoadMoreRuning = true;
            AsyncTaskUtils.executeOnPoolOne(new AsyncTask<Void, Void, Void>() {

                protected Void doInBackground(Void... params) {
                    FestivalDatabase.getInstance().getMoreSincereMessagesFromServer(mType);
                    return null;
                }

                protected void onPostExecute(Void result) {
                    mIsSincereMessageLoadMoreRuning = false;
                    if (!isFinishing()) {
                        // A message already on screen is left alone; a database reload is started
                        // only when nothing with a body is displayed yet.
                        if (mCurrentSincereMessageItem == null
                                || TextUtils.isEmpty(mCurrentSincereMessageItem.getBody()))
                            loadOneSincereMessageFromDBAsync();
                    }
                    super.onPostExecute(result);
                }
            });
        }
    }

    /**
     * Uses String.replaceAll, so every match of the localized nickname resource, used as a regular
     * expression, becomes the single character (char) 0xFFFF. Null or empty input is returned
     * unchanged.
     */
    final String replaceNickName(String result) {
        if (!TextUtils.isEmpty(result))
            result = result.replaceAll(this.getString(R.string.sinceremessage_nickname),
                    String.valueOf((char) 0xFFFF));

        return result;
    }

    /**
     * Handle of the running server update for the whole process; null when none is in flight.
     */
    static AsyncTask<Void, Void, Boolean> sUpdateTask = null;
}
