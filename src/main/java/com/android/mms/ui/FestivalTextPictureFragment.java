/*
 * Shows the festival text-picture categories as a vertical list and keeps that catalogue fresh
 * from a server. When the fragment is both resumed and visible to the user, onVisible runs
 * loadTextPictureTypes. That method reads the textpicture_types table on a background task, builds
 * one row view per category and swaps the rows into mList. Tapping a row opens
 * FestivalTextPictureListActivity, either to pick an item or to view it. After each load,
 * checkForUpdate may start the shared static UpdateTask, whose completion broadcast sets
 * mNeedReload and, if the fragment is still showing, triggers a reload or a failure toast.
 */
package com.android.mms.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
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
import java.util.Iterator;

import mifx.miui.util.CommonUtils;

public class FestivalTextPictureFragment extends Fragment {
    static final String TAG = "FestivalTextPictureFragment";

    private static final int REQUEST_CODE_PICK = 1000;

    private static final int REQUEST_DISCLAIMER = 1001;

    private static final String INTENT_FESTIVAL_TEXTPICTURE_UPDATE_COMPLETE = "com.android.mms.TEXTPICTURE_UPDATE_COMPLETE";

    private static final String EXTRA_FESTIVAL_TEXTPICTURE_UPDATE_SUCCESS = "success";

    private static final int ROUND_CORNER_XY = 10;

    private View mRootView;

    private BroadcastReceiver mUpdateCompleteReceiver;

    /**
     * True when the host is PickerActivity; category taps then start the list activity for a
     * result, and that result is handed back to the host.
     */
    boolean mPickerMode;

    private DisclaimerListener mDisclaimerListener;

    LinearLayout mList;

    Activity mActivity;

    /**
     * Starts true so the first time the fragment becomes visible it loads. Only a load that
     * returns a list clears it, and each update-complete broadcast sets it again.
     */
    boolean mNeedReload = true;

    /**
     * True between onResume and onPause; visibility handling acts only when this and the user
     * visible hint are both true.
     */
    boolean mIsForeground = false;

    private SharedPreferences mPref;

    /**
     * The running category load, or null; kept so that a newer load, or leaving the screen, can
     * cancel it.
     */
    AsyncTask<Void, Void, ArrayList<LinearLayout>> mLoadTask;

    /**
     * Progress indicator shown while UpdateTask runs; hidden when its broadcast arrives while
     * showing, or when the fragment becomes visible again.
     */
    View mDownloadingView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.festival_textpicture_type_list, null);
        mActivity = getActivity();

        if (mActivity instanceof PickerActivity) {
            mPickerMode = true;
        }

        mList = (LinearLayout) mRootView.findViewById(android.R.id.list);
        mList.setPadding(0, getResources()
                .getDimensionPixelSize(R.dimen.conversation_list_item_padding_inner), 0, 0);
        mDownloadingView = mRootView.findViewById(R.id.downloading_view);

        mPref = MmsPreferenceManager.getMmsSharedPreferences(mActivity);

        // Receives UpdateTask's completion broadcast. Setting mNeedReload first means that even if
        // the fragment is hidden or paused right now, the next onVisible reloads the new data.
        mUpdateCompleteReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                boolean success = intent.getBooleanExtra(EXTRA_FESTIVAL_TEXTPICTURE_UPDATE_SUCCESS, false);
                LogHelper.verbose(TAG, "Received broadcast of finishing update. Success=" + success);
                mNeedReload = true;
                if (getUserVisibleHint() && mIsForeground) {
                    LogHelper.verbose(TAG, "Activity is visible. Presenting result.");
                    if (!success) {
                        Toast.makeText(mActivity, R.string.refresh_failed, Toast.LENGTH_SHORT)
                            .show();
                    } else {
                        loadTextPictureTypes();
                    }
                    mDownloadingView.setVisibility(View.GONE);
                }
            }
        };

        IntentFilter filter = new IntentFilter(INTENT_FESTIVAL_TEXTPICTURE_UPDATE_COMPLETE);
        // Registered here and unregistered in onDestroyView, so the receiver lives exactly as long
        // as the view.
        mActivity.registerReceiver(mUpdateCompleteReceiver, filter);

        setHasOptionsMenu(true);

        return mRootView;
    }

    /**
     * Static so that one update at a time runs across all fragment instances;
     * UpdateTask.onPostExecute resets it, which lets a later check start a new one.
     */
    static UpdateTask sUpdateTask = null;

    /**
     * Starts a server update unless one is already running or there is no network. Without force,
     * the timestamp that UpdateTask stores on success throttles it: an update 10 hours ago gives
     * 36,000,000 ms, below the 86,400,000 ms day, so it returns. A missing timestamp reads as 0
     * and passes. Only a forced check reports the missing network with a toast.
     */
    public void checkForUpdate(boolean force) {
        if (!force) {
            long last = mPref.getLong("textpicture_update_timestamp", 0);
            if (System.currentTimeMillis() - last < 24 * 3600 * 1000) {
                return;
            }
        }

        if (sUpdateTask != null) {
            LogHelper.verbose(TAG, "Updating is under way, do not initiate another one.");
        } else if (!CommonUtils.isNetworkAvailable(mActivity)) {
            if (force) {
                Toast.makeText(mActivity, R.string.refresh_failed, Toast.LENGTH_SHORT).show();
            }
            LogHelper.warn(TAG, "No network. Don't check for update");
        } else {
            sUpdateTask = new UpdateTask();
            AsyncTaskUtils.executeOnPoolOne(sUpdateTask, new Void[0]);
            mDownloadingView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Handles the results of the list activity started for picking and of the disclaimer request;
     * any other request code throws IllegalArgumentException.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        case REQUEST_CODE_PICK:
            if (resultCode == Activity.RESULT_OK || data != null) {
                // In picker mode the intent returned by the list activity, carrying the picked
                // text, goes to PickerActivity.returnPickerResult.
                if (mPickerMode) {
                    ((PickerActivity) mActivity).returnPickerResult(data);
                }
            }
            break;

        case REQUEST_DISCLAIMER:
            // Any result other than 1 counts as a refusal and is reported to the listener set
            // through setDisclaimerListener, if there is one.
            if (resultCode != 1 && mDisclaimerListener != null) {
                mDisclaimerListener.onRefuseDisclaim();
            }
            break;

        default:
            throw new IllegalArgumentException("Invalid requestCode " + requestCode);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set before onVisible here and cleared in onPause before onInvisible, so
        // setUserVisibleHint, which checks it, never starts visibility work on a paused fragment.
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

    /**
     * Acts only while resumed, mirroring onResume and onPause. It runs before super, so during the
     * call getUserVisibleHint still returns the old value.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            if (mIsForeground) {
                onVisible();
            }
        } else {
            if (mIsForeground) {
                onInvisible();
            }
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Hides the progress view and reloads if needed. When no reload starts, the disclaimer check
     * runs at once; otherwise it runs from the load's onPostExecute once the rows are in place.
     */
    private void onVisible() {
        mDownloadingView.setVisibility(View.GONE);
        if (!loadTextPictureTypes()) {
            checkAndShowDisclaim();
        }
    }

    final void checkAndShowDisclaim() {
    }

    /**
     * Cancelling with interruption lets the background loop stop early. A load stopped this way
     * never clears mNeedReload, so the next onVisible loads again.
     */
    private void onInvisible() {
        if (mLoadTask != null) {
            mLoadTask.cancel(true);
            mLoadTask = null;
        }
    }

    /**
     * Returns whether a load was started, which is the value of mNeedReload on entry. A load still
     * running is cancelled first, so only the newest one fills the list.
     */
    final boolean loadTextPictureTypes() {
        boolean needLoad = mNeedReload;
        if (needLoad) {
            if (mLoadTask != null) {
                LogHelper.verbose(TAG, "Previous load is running. Stop it.");
                mLoadTask.cancel(true);
                mLoadTask = null;
            }

            mLoadTask = new AsyncTask<Void, Void, ArrayList<LinearLayout>>() {
                @Override
                protected ArrayList<LinearLayout> doInBackground(Void... params) {
                    LayoutInflater inflater = mActivity.getLayoutInflater();
                    getResources().getDimensionPixelSize(
                            R.dimen.conversation_list_item_padding_inner);

                    ArrayList<LinearLayout> list = null;
                    Cursor cursor = FestivalDatabase.getInstance().query("textpicture_types",
                            new String[]{"type_id", "count", "title", "desc_text"},
                                    null, null, null, null, null);
                    if (cursor == null) {
                        LogHelper.error(TAG, "Null cursor while loading textpicture types");
                    } else {
                        list = new ArrayList<LinearLayout>();
                        try {
                            cursor.moveToPosition(-1);
                            while (cursor.moveToNext()) {
                                // Checked on each row so that cancel(true) from onInvisible or
                                // from a newer load ends the loop; returning null keeps the old
                                // rows and mNeedReload.
                                if (Thread.currentThread().isInterrupted()) {
                                    LogTag.warn("Load process interrupted.");
                                    return null;
                                }
                                // Column indexes follow the projection order above; typeId and
                                // title are final so the click listener can capture them.
                                final int typeId = cursor.getInt(0);
                                int count = cursor.getInt(1);
                                final String title = cursor.getString(2);
                                cursor.getString(3);

                                LinearLayout item = (LinearLayout) inflater.inflate(
                                        R.layout.festival_textpicture_type_list_item, null);
                                TextView titleTv = (TextView) item.findViewById(R.id.textpicture_type_title);
                                TextView countTv = (TextView) item.findViewById(R.id.textpicture_type_count);

                                titleTv.setText(title);
                                countTv.setText(String.valueOf(count));

                                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.MATCH_PARENT,
                                        LinearLayout.LayoutParams.WRAP_CONTENT);
                                item.setLayoutParams(param);

                                list.add(item);
                                item.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(mActivity,
                                                FestivalTextPictureListActivity.class);
                                        // The list activity reads these extras to choose which
                                        // category to show and what title to give it.
                                        intent.putExtra(FestivalTextPictureListActivity.EXTRA_TYPE_ID, typeId);
                                        intent.putExtra(FestivalTextPictureListActivity.EXTRA_TYPE_TITLE, title);
                                        if (mPickerMode) {
                                            intent.setAction(Intent.ACTION_PICK);
                                            // Picker mode expects a result, which comes back to
                                            // onActivityResult under REQUEST_CODE_PICK.
                                            startActivityForResult(intent, REQUEST_CODE_PICK);
                                        } else {
                                            intent.setAction(Intent.ACTION_VIEW);
                                            startActivity(intent);
                                        }
                                    }
                                });
                            }
                        } finally {
                            // The finally block also closes the cursor on the early null return
                            // after an interrupt.
                            cursor.close();
                        }
                    }

                    return list;
                }

                @Override
                protected void onPostExecute(ArrayList<LinearLayout> result) {
                    if (result != null) {
                        mNeedReload = false;
                        mList.removeAllViews();
                        Iterator<LinearLayout> iter = result.iterator();
                        while (iter.hasNext()) {
                            mList.addView(iter.next());
                        }
                        checkAndShowDisclaim();
                    }
                    mLoadTask = null;

                    checkForUpdate(false);
                }
            };

            AsyncTaskUtils.executeOnPoolOne(mLoadTask, new Void[0]);
        }

        return needLoad;
    }

    @Override
    public void onDestroyView() {
        // Balances the registration in onCreateView; nulling the field keeps a second call from
        // unregistering again.
        if (mUpdateCompleteReceiver != null) {
            mActivity.unregisterReceiver(mUpdateCompleteReceiver);
            mUpdateCompleteReceiver = null;
        }
        super.onDestroyView();
    }

    public void setDisclaimerListener(DisclaimerListener listener) {
        mDisclaimerListener = listener;
    }

    public interface DisclaimerListener {
        void onRefuseDisclaim();
    }

    /**
     * Static nested, so it holds no fragment reference. It reports through a broadcast sent from
     * the application context, which reaches whichever fragment view is registered at that moment.
     */
    static final class UpdateTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            LogHelper.verbose(TAG, "Start updating textpictures");
            boolean ret = FestivalDatabase.getInstance().updateTextPicturesFromServer();
            return ret;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            LogHelper.verbose(TAG, "Done updating textpictures");
            Context context = MmsApp.getApplication();
            // Only a success refreshes the timestamp, so after a failure the next non-forced check
            // tries again instead of waiting a day.
            if (result) {
                LogHelper.verbose(TAG, "Succeeded updating textpictures");
                SharedPreferences.Editor editor = MmsPreferenceManager.getMmsSharedPreferences(context).edit();
                editor.putLong("textpicture_update_timestamp", System.currentTimeMillis());
                editor.commit();
            }
            // Cleared before broadcasting, so a check made in reaction to the broadcast is not
            // blocked by this finished task.
            sUpdateTask = null;

            Intent intent = new Intent(INTENT_FESTIVAL_TEXTPICTURE_UPDATE_COMPLETE);
            intent.putExtra(EXTRA_FESTIVAL_TEXTPICTURE_UPDATE_SUCCESS, result);
            context.sendBroadcast(intent);
        }
    }
}
