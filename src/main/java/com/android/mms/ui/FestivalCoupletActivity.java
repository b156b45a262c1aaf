/*
 * Shows one couplet drawn at random from the local festival database, optionally limited to a
 * couplet type saved in shared preferences. The user can return the couplet to a calling picker or
 * start a new message with it. onResume reads the saved type and starts a background database
 * load. The refresh button repeats that load and, when the network is available, also asks the
 * server for more couplets or a full update. Each load path has its own running flag, so at most
 * one task of each kind runs at a time. A successful full update resets the saved type to all
 * types.
 */
package com.android.mms.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import ixtavex.android.app.ActionBarActivity;

import com.android.mms.data.FestivalDatabase;
import com.android.mms.data.FestivalDatabase.CoupletItem;
import com.android.mms.util.MmsPreferenceManager;
import com.miui.mmslite.R;
import com.xiaomi.channel.tools.AsyncTaskUtils;
import com.xiaomi.mms.utils.festival.FestivalStartUtils;
import com.xiaomi.mms.utils.festival.FestivalStyle;
import com.xiaomi.mms.utils.festival.TextLayoutUtils;
import com.xiaomi.mms.utils.festival.FestivalReminder;

import mifx.miui.util.CommonUtils;

public class FestivalCoupletActivity extends ActionBarActivity {
    /**
     * Extra keys put on the intent that setReturnResult uses to open NewMessageActivity.
     */
    private static final String EXTRA_FORWARD_SIGN = "forwarded_message";
    private static final String EXTRA_SMSBODY = "sms_body";

    private String mFestivalName = null;
    /**
     * True only when the activity was started with ACTION_PICK. setReturnResult uses it to choose
     * between returning the text to the caller and opening a new message.
     */
    private boolean mPickerMode = false;

    /**
     * Guard flags set on the UI thread before each task starts and cleared in its onPostExecute. A
     * click that arrives while a task is running is ignored, not queued.
     */
    boolean mIsCoupletLoadRuning = false;
    boolean mIsCoupletLoadMoreRuning = false;

    /**
     * Couplet currently shown. It stays null until a load finishes with a result, so the select
     * button does nothing before then.
     */
    CoupletItem mCouplet = null;

    /**
     * Selected couplet type id, where -1 means all types and is the default read in onResume.
     * loadMoreCoupletFromServerAsync treats any value that is not above zero as no type and asks
     * for a random one.
     */
    int mType = -1;
    String mTypeName = null;

    private View mRootView;
    private View mCoupletMesageLayoutView;
    private TextView mCoupletTitleView;
    private View mCoupletSplitView;
    TextView mCoupletTopTextView;
    TextView mCoupletTextView;
    private TextView mCoupletRefreshView;
    private TextView mCoupletSelectView;
    private TextView mCoupletTypeTextView;

    private ActionBar mActionBar;
    private View mCoupletViewAllView;

    /**
     * Applies the default festival style's backgrounds and text colors to the root, title, message
     * area, split line and both buttons. With no default style the layout keeps its own resources.
     * This dereferences the view fields, so it must run after they are looked up.
     */
    private void setViewResources() {
        FestivalStyle style = FestivalStartUtils.getDefaultStyle();
        if (style == null) {
            return;
        }

        final Resources res = getResources();

        mRootView.setBackgroundResource(style.selectRes);

        mCoupletTitleView.setBackgroundResource(style.titleRes);
        mCoupletTitleView.setTextColor(res.getColor(style.titleColor));

        mCoupletMesageLayoutView.setBackgroundResource(style.messageLayoutRes);
        mCoupletSplitView.setBackgroundResource(style.splitColor);

        mCoupletRefreshView.setBackgroundResource(style.buttonRes);
        mCoupletSelectView.setBackgroundResource(style.buttonRes);

        mCoupletRefreshView.setTextColor(res.getColor(style.buttonTextColor));
        mCoupletSelectView.setTextColor(res.getColor(style.buttonTextColor));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.festival_couplet_activity);

        mRootView = findViewById(R.id.couplet_activity_layout);
        mCoupletMesageLayoutView = findViewById(R.id.couplet_layout);
        mCoupletTitleView = (TextView) findViewById(R.id.couplet_title);
        mCoupletSplitView = findViewById(R.id.couplet_split);
        mCoupletTextView = (TextView) findViewById(R.id.couplet_body);
        mCoupletTopTextView = (TextView) findViewById(R.id.couplet_top);

        mCoupletRefreshView = (TextView) findViewById(R.id.refresh_couplet);
        mCoupletRefreshView.setOnClickListener(mButtonClickListener);

        //get View all couplet
        mCoupletViewAllView = findViewById(R.id.couplet_type);
        mCoupletViewAllView.setOnClickListener(mButtonClickListener);

        mCoupletSelectView = (TextView) findViewById(R.id.select_current_message);
        mCoupletSelectView.setOnClickListener(mButtonClickListener);

        mCoupletTypeTextView = (TextView) findViewById(R.id.couplet_type);

        Intent intent = getIntent();
        String action = intent.getAction();
        // A null action, such as an explicit intent with no action, counts as normal mode.
        mPickerMode = action != null && action.equals(Intent.ACTION_PICK);

        mActionBar = getActionBar();
        mActionBar.setHomeButtonEnabled(true);
        mActionBar.setTitle(R.string.couplet_title);

        setViewResources();
    }

    /**
     * Sets the selection back to all types (-1) in the fields, the label and the preferences, so
     * the next onResume reads the same values. It is called after a successful full server update.
     */
    final void resetSelectedCoupletType() {
        mType = -1;
        mTypeName = getString(R.string.all_type);
        mCoupletTypeTextView.setText(mTypeName);

        SharedPreferences pref = MmsPreferenceManager.getMmsSharedPreferences(
                FestivalCoupletActivity.this);

        pref.edit().putInt("couplet_select_typeid", mType).commit();
        pref.edit().putString("couplet_select_typename", mTypeName)
                .commit();
    }

    @Override
    protected void onResume() {
        super.onResume();

        SharedPreferences pref = MmsPreferenceManager.getMmsSharedPreferences(
                FestivalCoupletActivity.this);

        // Reads the type stored under these keys, falling back to -1 and the all-types label when
        // nothing is stored. The load below runs on every resume, so a type stored while another
        // screen was on top takes effect here.
        mType = pref.getInt("couplet_select_typeid", -1);
        mTypeName = pref.getString("couplet_select_typename",
                getString(R.string.all_type));
        mCoupletTypeTextView.setText(mTypeName);

        loadOneCoupletFromDBAsync();
    }

    private View.OnClickListener mButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Refresh shows another random couplet from the database now and, in parallel,
                // asks the server for more. Each call returns at once if its own task is still
                // running.
                case R.id.refresh_couplet:
                    loadOneCoupletFromDBAsync();
                    loadMoreCoupletFromServerAsync();
                    break;
                case R.id.select_current_message:
                    if (mCouplet != null) {
                        // The returned text includes the top line, whereas the display below
                        // formats only left and right and shows the top line in its own view.
                        String body = TextLayoutUtils.formatPairedLines(mCouplet.left, mCouplet.right,
                                mCouplet.top);
                        setReturnResult(body);
                    }
                    break;
                case R.id.couplet_type:
                    Intent intent = new Intent(FestivalCoupletActivity.this,
                            FestivalCoupletTypeActivity.class);
                    startActivity(intent);
                    break;
            }
        }

    };

    /**
     * In picker mode the text goes back under EXTRA_SHORTCUT_NAME with RESULT_OK, and the activity
     * finishes. Otherwise a new message screen opens with the text as sms_body, and this activity
     * stays on the back stack.
     */
    final void setReturnResult(String body) {
        if (mPickerMode) {
            Intent intent = new Intent();
            intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, body);
            setResult(Activity.RESULT_OK, intent);
            finish();
            return;
        }

        Intent intent = new Intent(this, NewMessageActivity.class);
        intent.putExtra(EXTRA_SMSBODY, body);
        intent.putExtra(EXTRA_FORWARD_SIGN, true);
        intent.putExtra("is_festival_message", true);
        startActivity(intent);
    }

    /**
     * Reads one random couplet of mType on a pool thread, using whatever mType holds when the
     * background step runs. If the activity is finishing or the database returns null, the shown
     * couplet and views stay unchanged. The running flag is always cleared either way.
     */
    final void loadOneCoupletFromDBAsync() {
        if (mIsCoupletLoadRuning) {
            return;
        }
        mIsCoupletLoadRuning = true;

        AsyncTaskUtils.executeOnPoolOne(new AsyncTask<Void, Void, Void>() {
            CoupletItem couplet = null;

            @Override
            protected Void doInBackground(Void... params) {
                SharedPreferences pref = MmsPreferenceManager
                        .getMmsSharedPreferences(FestivalCoupletActivity.this);

                couplet = FestivalDatabase.getInstance().getOneRandomCouplet(mType);
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                mIsCoupletLoadRuning = false;
                if (!isFinishing() && couplet != null) {
                    mCouplet = couplet;
                    // An empty top line is hidden instead of leaving a blank row.
                    if (TextUtils.isEmpty(mCouplet.top)) {
                        mCoupletTopTextView.setVisibility(View.GONE);
                    } else {
                        mCoupletTopTextView.setVisibility(View.VISIBLE);
                        mCoupletTopTextView.setText(mCouplet.top);
                    }

                    mCoupletTextView.setText(TextLayoutUtils.formatPairedLines(mCouplet.left,
                            mCouplet.right, ""));
                }
                super.onPostExecute(result);
            }
        }, new Void[0]);
    }

    // fetch couplets from the server into the local db
    final void loadMoreCoupletFromServerAsync() {
        // Without a network nothing starts and the flag stays clear, so a later click can try
        // again.
        if (mIsCoupletLoadMoreRuning) {
            return;
        }

        if (CommonUtils.isNetworkAvailable(this)) {
            mIsCoupletLoadMoreRuning = true;
            AsyncTaskUtils.executeOnPoolOne(new AsyncTask<Void, Void, Boolean>() {

                @Override
                protected Boolean doInBackground(Void... params) {
                    SharedPreferences pref = MmsPreferenceManager
                            .getMmsSharedPreferences(FestivalCoupletActivity.this);

                    // update the couplets db when it is due
                    long last = pref.getLong("couplet_update_timestamp", 0L);
                    boolean needUpdateServer = FestivalReminder.isRemindDue(
                            System.currentTimeMillis(), last);
                    // Because of the short-circuit, updateCoupletsFromServer is called only when
                    // an update is due. The result is true only when a full update both was due
                    // and succeeded.
                    boolean isUpdateFromServer = needUpdateServer
                            && FestivalDatabase.getInstance().updateCoupletsFromServer();

                    if (!isUpdateFromServer) {
                        // When no full update happened, either because none was due or because it
                        // failed, more couplets are fetched for the selected type. When mType is
                        // -1 or otherwise not positive, a random type from the database is used
                        // instead.
                        if (mType > 0) {
                            FestivalDatabase.getInstance().getMoreCoupletsFromServer(mType);// just
                                                                                            // get
                                                                                            // more
                                                                                            // from
                                                                                            // the
                                                                                            // server
                        } else {
                            int typeid = FestivalDatabase.getInstance().getRandomCoupletType();
                            FestivalDatabase.getInstance().getMoreCoupletsFromServer(typeid);
                        }
                    }

                    return isUpdateFromServer;
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    mIsCoupletLoadMoreRuning = false;
                    if (!isFinishing()) {

                        String body = mCoupletTextView.getText().toString();
                        // After a full update, a screen that still shows no couplet text, for
                        // example because the database was empty on resume, gets a load now. If a
                        // load is already running, that call returns without doing anything.
                        if (TextUtils.isEmpty(body) && result) {
                            loadOneCoupletFromDBAsync();
                        }

                        // The type selection goes back to -1, so the next database load draws from
                        // every type.
                        if (result) {
                            resetSelectedCoupletType();
                        }
                    }
                    super.onPostExecute(result);
                }
            }, new Void[0]);

        }

    }
}
