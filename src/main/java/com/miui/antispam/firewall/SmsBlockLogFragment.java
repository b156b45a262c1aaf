/*
 * Shows the list of blocked message threads, loaded newest first by a CursorLoader from
 * FirewallProvider.BLOCKED_THREADS_URI, with an optional bar for edit and mark-all-read.
 * onCreateView resolves the query target, builds the list and adapter, starts the loader and
 * registers LogChangeObserver, which restarts the loader on content changes. onLoadFinished swaps
 * in the cursor, switches between the list and the empty view, and starts StatsTask to refresh the
 * count line. Row clicks open the thread and mark it read on a pool task, while edit mode is run
 * by LogEditModeListener and deletes go through confirmDelete. Several fields are package-visible
 * because those helper classes read them directly.
 */
package com.miui.antispam.firewall;

import android.app.Activity;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import ixtavex.android.app.AlertDialogBuilder;
import com.android.mms.util.EditableListView;
import com.miui.mmslite.R;
import com.xiaomi.channel.tools.AsyncTaskUtils;
import mifx.miui.provider.ContactProviderUris;
import mifx.miui.provider.FirewallProvider;

import java.util.HashSet;

public class SmsBlockLogFragment extends Fragment implements
        LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Column order matters: COLUMN_ADDRESS is index 1, and StatsTask reads indexes 3 and 4 as the
     * message and unread counts.
     */
    static final String[] PROJECTION = {
            "blocked_threads._id", "address",
            "date", "message_count",
            "unread_count", "snippet",
            "snippet_cs"
    };

    LogCursorAdapter mAdapter;
    /**
     * Loader id; 1001 is the only id for which onCreateLoader builds a loader.
     */
    int mQueryTarget = 1001;

    Activity mActivity;
    Context mAppContext;

    private View mEmptyView;
    private ImageView mEmptyImage;
    private TextView mEmptyText;
    protected TextView mCountText;
    EditableListView mListView;
    protected LogEditModeListener mEditModeListener;

    /**
     * Row count of the cursor from the last load of the current target.
     */
    protected int mItemCount;
    private int mTotalCount;

    View mEditContainer;
    View mReadAllButton;
    private View mEditButton;
    LogPlaceholder mPlaceholder = null;
    private SearchResultAdapter mLogAdapter;

    /**
     * These indexes refer to positions in PROJECTION and must move with it.
     */
    private static int COLUMN_ID = 0;
    private static int COLUMN_ADDRESS = 1;
    private static int COLUMN_DATE = 2;
    private static final String QUERY_TARGET = "query_target";

    /**
     * Scroll position applied in onResume with setSelectionFromTop.
     */
    private int mSavedSelection;
    private int mSavedOffset;

    /**
     * The Handler is created on the thread that constructs the fragment, so onChange is delivered
     * on that thread.
     */
    private ContentObserver mLogObserver = new LogChangeObserver(this, new Handler());

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(QUERY_TARGET, mQueryTarget);
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mActivity = getActivity();
        mEditModeListener = new LogEditModeListener(this);
        mAppContext = mActivity.getApplicationContext();
        View view = inflater.inflate(R.layout.fw_log_fragment, null);

        if (savedInstanceState != null) {
            mQueryTarget = savedInstanceState.getInt(QUERY_TARGET,
                    1001);
        }

        // Arguments are read after saved state, so an argument value replaces a restored one.
        Bundle arg = getArguments();
        if (arg != null) {
            mQueryTarget = arg.getInt(QUERY_TARGET,
                    1001);
        }

        ViewStub stub = (ViewStub) view.findViewById(R.id.antispam_edit_container_stub);
        // The edit bar exists only when the layout has this stub. Otherwise mEditContainer,
        // mEditButton and mReadAllButton stay null, which is why later code checks them for null.
        if (stub != null) {
            mEditContainer = stub.inflate();
            mEditContainer.setVisibility(View.VISIBLE);
            mEditButton = mEditContainer.findViewById(R.id.action_button_edit);
            mReadAllButton = mEditContainer.findViewById(R.id.action_button_read_all);
            mEditButton.setOnClickListener(this);
            mReadAllButton.setOnClickListener(this);
        }

        mEmptyView = view.findViewById(android.R.id.empty);
        mEmptyImage = (ImageView) view.findViewById(R.id.emptyImage);
        mEmptyText = (TextView) view.findViewById(R.id.emptyText);
        mCountText = (TextView) view.findViewById(R.id.count);
        mListView = (EditableListView) view.findViewById(android.R.id.list);
        mListView.setEditModeListener(mEditModeListener);
        mListView.setOnItemClickListener(this);
        mLogAdapter = new SearchResultAdapter(mActivity);
        mAdapter = mLogAdapter;
        mListView.setAdapter(mAdapter);
        // initLoader reuses an existing loader with this id and only calls onCreateLoader when
        // there is none.
        getLoaderManager().initLoader(mQueryTarget, null, this);
        setHasOptionsMenu(true);
        // Observes ContactProviderUris.CONTENT_URI and its descendants; the observer is
        // unregistered in onDestroyView.
        mAppContext.getContentResolver().registerContentObserver(ContactProviderUris.CONTENT_URI,
                true, mLogObserver);
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // StatsTask checks mActivity for null so that it skips UI work after detach.
        mActivity = null;
    }

    @Override
    public void onDestroyView() {
        mAppContext.getContentResolver().unregisterContentObserver(mLogObserver);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        mListView.setSelectionFromTop(mSavedSelection, mSavedOffset);
        // The adapter is cleared in onPause and refreshed here when the fragment returns.
        mAdapter.refresh();
    }

    @Override
    public void onPause() {
        super.onPause();
        mAdapter.clear();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Any other id yields null, so only target 1001 can load data.
        return id == 1001 ? new CursorLoader(mActivity,
                FirewallProvider.BLOCKED_THREADS_URI, PROJECTION, null, null,
                "date DESC")
                : null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        int id = loader.getId();
        // Results for a loader other than the current target are ignored.
        if (id == mQueryTarget) {
            mAdapter.swapCursor(data);
            mItemCount = data.getCount();
            if (mEditButton != null) {
                // INVISIBLE rather than GONE keeps the button's space in the bar when the list is
                // empty.
                mEditButton.setVisibility(mItemCount > 0 ? View.VISIBLE : View.INVISIBLE);
            }
            if (id == 1001) {
                mTotalCount = mItemCount;
            }
            if (mItemCount > 0) {
                mEmptyView.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
            } else {
                mEmptyView.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
                // The empty-view image and text are set only for target 1001.
                if (id == 1001) {
                    mEmptyImage.setImageResource(R.drawable.no_mslog);
                    mEmptyText.setText(R.string.bl_no_block_sms);
                }
            }
            // Stats are recounted by a separate query on each load of the current target.
            AsyncTaskUtils.executeOnPoolOne(new StatsTask(this), (Void[]) null);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        mAdapter.swapCursor(null);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter's item is its cursor moved to the clicked row, and the address is read from
        // column 1.
        Cursor cursor = (Cursor) mAdapter.getItem(position);
        String address = MessageTextUtils.getColumnString(cursor, COLUMN_ADDRESS);
        openThread(mActivity, address);
        // The thread opens first, and marking it read follows on a pool thread so the click
        // returns at once.
        AsyncTaskUtils.executeOnPoolOne(new MarkReadTask(this, address),
                (Void[]) null);
    }

    public void openThread(Context context, String address) {
        MessageTextUtils.viewThread(mActivity, address);
    }

    /**
     * Sets read to 1 on every message under the number's URI. It is called from MarkReadTask and,
     * through markAllRead, from MarkAllReadTask, both off the main thread.
     */
    public void markRead(String address) {
        ContentValues updates = new ContentValues();
        updates.put("read", Integer.valueOf(1));
        mActivity.getContentResolver().update(MessageTextUtils.getMessagesUriByNumber(address),
                updates, null, null);
    }

    /**
     * Deletion runs only after the positive button: ConfirmDeleteListener then finishes the mode
     * and starts ClearAllTask. Cancel leaves the action mode open.
     */
    public void confirmDelete(final ActionMode mode, final HashSet<Long> checkedIds) {
        new AlertDialogBuilder(getActivity()).setMessage(R.string.sms_delete_hint)
                .setPositiveButton(R.string.button_text_delete, new ConfirmDeleteListener(this, mode, checkedIds))
                .setNegativeButton(android.R.string.cancel, null).show();
    }

    @Override
    public void onClick(View v) {
        if (v == mReadAllButton) {
            AsyncTaskUtils.executeOnPoolOne(new MarkAllReadTask(this), (Void[]) null);
        } else if (v == mEditButton) {
            // Edit mode needs at least one row; otherwise a toast reports that there is nothing to
            // edit.
            if (mListView.getCount() != 0) {
                mListView.enterEditMode();
            } else {
                Toast.makeText(mActivity, R.string.note_sms_none, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Queries every blocked thread again and marks each address read in turn. A null cursor ends
     * the call without doing anything.
     */
    public void markAllRead() {
        Cursor cursor = mAppContext.getContentResolver().query(
                FirewallProvider.BLOCKED_THREADS_URI, PROJECTION, null, null, null);
        if (cursor == null) {
            return;
        }
        try {
            while (cursor.moveToNext()) {
                markRead(MessageTextUtils.getColumnString(cursor, COLUMN_ADDRESS));
            }
        } finally {
            cursor.close();
        }
    }
}
