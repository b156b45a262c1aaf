/*
 * Lists couplet types from the local festival database as tappable rows and refreshes them from
 * the server. Once the fragment is both resumed and visible, loadCoupletTypes builds the row views
 * on a pool thread, swaps them into the list, then calls checkForUpdate. checkForUpdate starts at
 * most one static UpdateTask when a day has passed since the last recorded update. The task stores
 * the time of a successful update and broadcasts the outcome. The receiver then marks the list
 * stale and, if the fragment is on screen, reloads it or shows a failure toast. Tapping a row
 * opens FestivalCoupletListActivity for that type, for a result when the host is a PickerActivity.
 */
package com.android.mms.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.mms.LogTag;
import com.android.mms.MmsApp;
import com.android.mms.data.FestivalDatabase;
import com.android.mms.util.MmsPreferenceManager;
import com.miui.mmslite.R;
import com.xiaomi.channel.tools.AsyncTaskUtils;
import com.xiaomi.mms.utils.log.LogHelper;

import java.util.ArrayList;

import mifx.miui.util.CommonUtils;

public class FestivalCoupletFragment extends Fragment {
    static final String TAG = "FestivalCoupletFragment";

    /**
     * Broadcast sent by UpdateTask when it finishes, carrying a boolean under the success key. The
     * receiver is registered in onCreateView and unregistered in onDestroyView.
     */
    private static final String INTENT_FESTIVAL_COUPLET_UPDATE_COMPLETE = "com.android.mms.COUPLET_UPDATE_COMPLETE";
    private static final String EXTRA_FESTIVAL_COUPLET_UPDATE_SUCCESS = "success";

    Activity mActivity;
    private SharedPreferences mPref;
    private View mRootView;
    LinearLayout mList;
    View mDownloadingView;

    /**
     * True until a load has put rows on screen, and set true again by every update broadcast.
     * loadCoupletTypes does nothing while it is false.
     */
    boolean mNeedReload = true;
    /**
     * Set in onResume and cleared in onPause. onVisible and onInvisible fire only when this flag
     * and the user visible hint agree.
     */
    boolean mIsForeground = false;
    boolean mPickerMode;

    private BroadcastReceiver mUpdateCompleteReceiver;
    private static final int ROUND_CORNER_XY = 10;

    private static final int REQUEST_CODE_PICK = 1000;
    private static final int REQUEST_DISCLAIMER = 1001;
    private DisclaimerListener mDisclaimerListener;

    /**
     * Static, so only one update runs across all instances of the fragment. It is set in
     * checkForUpdate and cleared in the task's onPostExecute.
     */
    static UpdateTask sUpdateTask = null;

    /**
     * Load that is currently running. It is cancelled when the fragment becomes invisible or a
     * newer load starts.
     */
    AsyncTask<Void, Void, ArrayList<LinearLayout>> mLoadTask;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.festival_couplet_type_list, null);

        mActivity = getActivity();
        // Picker mode follows from the host activity's class, not from the intent.
        if (mActivity instanceof PickerActivity) {
            mPickerMode = true;
        }

        mList = (LinearLayout) mRootView.findViewById(android.R.id.list);

        Resources res = getResources();
        int p = res.getDimensionPixelSize(R.dimen.conversation_list_item_padding_inner);
        mList.setPadding(0, p, 0, 0);

        mDownloadingView = mRootView.findViewById(R.id.downloading_view);

        mPref = MmsPreferenceManager.getMmsSharedPreferences(mActivity);

        // Every broadcast marks the list stale, whatever its outcome. The toast, reload and hiding
        // of the downloading view happen only while the fragment is visible and resumed. Otherwise
        // the reload waits for the next onVisible, which finds mNeedReload true.
        mUpdateCompleteReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                boolean success = intent.getBooleanExtra(EXTRA_FESTIVAL_COUPLET_UPDATE_SUCCESS, false);
                mNeedReload = true;
                if (getUserVisibleHint() && mIsForeground) {
                    if (!success) {
                        Toast.makeText(mActivity, R.string.refresh_failed, Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        loadCoupletTypes();
                    }
                    mDownloadingView.setVisibility(View.GONE);
                }
            }
        };

        IntentFilter intentFilter = new IntentFilter(INTENT_FESTIVAL_COUPLET_UPDATE_COMPLETE);
        mActivity.registerReceiver(mUpdateCompleteReceiver, intentFilter);

        setHasOptionsMenu(true);
        return mRootView;
    }

    /**
     * With doNow false, the check stops unless a full day has passed since the stored timestamp.
     * For example, 23 hours after the last update it returns, while at 24 hours it goes on. With
     * no stored timestamp (0), it always goes on. The toast for a missing network appears only for
     * doNow checks. The downloading view stays up until the completion broadcast or onVisible
     * hides it.
     */
    public void checkForUpdate(boolean doNow) {
        if (!doNow) {
            long last = mPref.getLong("couplet_update_timestamp", 0L);
            long now = System.currentTimeMillis();
            if (now - last < DateUtils.DAY_IN_MILLIS) {
                return;
            }
        }

        if (sUpdateTask != null) {
            LogHelper.verbose(TAG, "Updating is under way, do not initiate another one.");
            return;
        }

        if (!CommonUtils.isNetworkAvailable(mActivity)) {
            if (doNow) {
                Toast.makeText(mActivity, R.string.refresh_failed, Toast.LENGTH_SHORT).show();
            }
            LogHelper.warn(TAG, "No network. Don't check for update");
            return;
        }

        sUpdateTask = new UpdateTask();
        AsyncTaskUtils.executeOnPoolOne(sUpdateTask, new Void[0]);
        mDownloadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_PICK:
                // A pick result is dropped only when it is both not RESULT_OK and carries no data.
                // Otherwise, in picker mode, the data is handed to the PickerActivity.
                if (resultCode != Activity.RESULT_OK && data == null) {
                    return;
                }

                if (mPickerMode) {
                    PickerActivity activity = (PickerActivity) mActivity;
                    activity.returnPickerResult(data);
                }
                break;
            case REQUEST_DISCLAIMER:
                // A result code of 1, or no listener set, ends here. Any other result tells the
                // listener of a refusal. Unknown request codes throw.
                if (resultCode == 1 || (mDisclaimerListener == null)) {
                    return;
                }
                mDisclaimerListener.onRefuseDisclaim();
                return;
            default:
                throw new IllegalArgumentException("Invalid requestCode " + requestCode);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        mIsForeground = true;
        if (getUserVisibleHint()) {
            onVisible();
        }
    }

    @Override
    public void onPause() {
        mIsForeground = false;
        if (getUserVisibleHint()) {
            onInvisible();
        }
        super.onPause();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // This runs before super.setUserVisibleHint, so it relies on the new value passed in
        // rather than getUserVisibleHint.
        if (isVisibleToUser) {
            if (mIsForeground) {
                onVisible();
            }
        } else if (mIsForeground) {
            onInvisible();
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Hides any downloading indicator. When no load starts because the list is current,
     * checkAndShowDisclaim runs now. When a load does start, its onPostExecute calls
     * checkAndShowDisclaim after the rows are shown.
     */
    private void onVisible() {
        mDownloadingView.setVisibility(View.GONE);
        if (!loadCoupletTypes()) {
            checkAndShowDisclaim();
        }
    }

    final void checkAndShowDisclaim() {
    }

    private void onInvisible() {
        if (mLoadTask != null) {
            // cancel(true) interrupts the worker thread, which the row loop checks. A cancelled
            // AsyncTask skips onPostExecute, so the field is cleared here.
            mLoadTask.cancel(true);
            mLoadTask = null;
        }
    }

    /**
     * Returns false without doing any work when the list is current. Otherwise it cancels any
     * earlier load, starts a new one and returns true.
     */
    final boolean loadCoupletTypes() {
        if (!mNeedReload) {
            return false;
        }
        if (mLoadTask != null) {
            LogHelper.verbose(TAG, "Previous load is running. Stop it.");
            mLoadTask.cancel(true);
            mLoadTask = null;
        }

        mLoadTask = new AsyncTask<Void, Void, ArrayList<LinearLayout>>() {
            @Override
            protected ArrayList<LinearLayout> doInBackground(Void... params) {
                LogHelper.verbose(TAG, "Loading categories.");

                LayoutInflater inflater = mActivity.getLayoutInflater();

                Resources res = getResources();
                final int p = res
                        .getDimensionPixelSize(R.dimen.conversation_list_item_padding_inner);

                // The column indices 0 to 3 read below follow this projection order.
                Cursor cursor = FestivalDatabase.getInstance().query(
                        "couplet_types",
                        new String[] {
                                "type_id", "count",
                                "title", "desc_text"
                        }, null, null,
                        null, null, null);
                if (cursor == null) {
                    LogHelper.error(TAG, "Null cursor while loading couplet types");
                    return null;
                }

                ArrayList<LinearLayout> result;

                try {
                    result = new ArrayList<LinearLayout>();

                    // Rewinding to -1 lets the moveToNext loop start at the first row.
                    cursor.moveToPosition(-1);
                    while (cursor.moveToNext()) {
                        // Lets a load cancelled with cancel(true) stop between rows and return
                        // null.
                        if (Thread.currentThread().isInterrupted()) {
                            LogTag.warn("Load process interrupted.");
                            return null;
                        }

                        final int typeId = cursor.getInt(0);
                        int count = cursor.getInt(1);
                        final String title = cursor.getString(2);
                        String desc = cursor.getString(3);

                        LinearLayout layout = (LinearLayout) inflater.inflate(
                                R.layout.festival_couplet_type_list_item, null);

                        TextView titleView = (TextView) layout.findViewById(R.id.couplet_type_title);
                        TextView countView = (TextView) layout.findViewById(R.id.couplet_type_count);

                        titleView.setText(title);
                        countView.setText(String.valueOf(count));

                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                        layout.setLayoutParams(layoutParams);

                        result.add(layout);

                        // Each listener captures its own row's type id and title.
                        layout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(mActivity,
                                        FestivalCoupletListActivity.class);
                                intent.putExtra("type_id", typeId);
                                intent.putExtra("type_title", title);

                                // In picker mode the list activity is started for a result, so its
                                // choice comes back through onActivityResult with
                                // REQUEST_CODE_PICK.
                                if (mPickerMode) {
                                    intent.setAction(Intent.ACTION_PICK);
                                    startActivityForResult(intent, REQUEST_CODE_PICK);
                                } else {
                                    intent.setAction(Intent.ACTION_VIEW);
                                    startActivity(intent);
                                }
                            }
                        });
                    }
                } finally {
                    // The cursor is closed on every exit, including the early return on
                    // interruption.
                    cursor.close();
                }
                return result;
            }

            @Override
            protected void onPostExecute(ArrayList<LinearLayout> topics) {
                // A null result, from a null cursor or an interruption, leaves the old rows and
                // mNeedReload true, so the next onVisible retries. The update check below runs
                // after every finished load, including failed ones.
                if (topics != null) {
                    mNeedReload = false;
                    mList.removeAllViews();

                    for (LinearLayout item : topics) {
                        mList.addView(item);
                    }

                    checkAndShowDisclaim();
                }
                mLoadTask = null;
                checkForUpdate(false);
            }}
        ;

        AsyncTaskUtils.executeOnPoolOne(mLoadTask, new Void[0]);

        return true;
    }

    @Override
    public void onDestroyView() {
        // Undoes the registration made in onCreateView. The field is then cleared, so a later call
        // does not unregister twice.
        if (mUpdateCompleteReceiver != null) {
            mActivity.unregisterReceiver(mUpdateCompleteReceiver);
            mUpdateCompleteReceiver = null;
        }
        super.onDestroyView();
    }

    public void setDisclaimerListener(DisclaimerListener listener) {
        mDisclaimerListener = listener;
    }

    public static interface DisclaimerListener {
        public void onRefuseDisclaim();
    }

    /**
     * A static nested class, so it holds no fragment reference and works through the application
     * context. The timestamp is written only on success, so a failed update can be retried at the
     * next check. sUpdateTask is cleared before the broadcast, so a receiver reacting to it can
     * start another check.
     */
    private static final class UpdateTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            return FestivalDatabase.getInstance().updateCoupletsFromServer();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            Context context = MmsApp.getApplication();

            if (result) {

                SharedPreferences.Editor ef = MmsPreferenceManager
                        .getMmsSharedPreferences(context).edit();
                ef.putLong("couplet_update_timestamp",
                        System.currentTimeMillis());
                ef.commit();
            }

            sUpdateTask = null;

            Intent intent = new Intent(INTENT_FESTIVAL_COUPLET_UPDATE_COMPLETE);
            intent.putExtra(EXTRA_FESTIVAL_COUPLET_UPDATE_SUCCESS, result);
            context.sendBroadcast(intent);
        }
    }

}
