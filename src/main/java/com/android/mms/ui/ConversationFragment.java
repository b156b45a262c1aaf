package com.android.mms.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SqliteWrapper;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.mms.data.Contact;
import com.android.mms.data.Conversation;
import com.android.mms.util.EditableListView;
import com.android.mms.util.MmsPreferenceManager;
import com.android.mms.util.PullDownRefreshListView;
import com.miui.mmslite.R;
import com.xiaomi.channel.tools.AsyncTaskUtils;
import com.xiaomi.mms.providers.MmsSmsContract;
import com.xiaomi.mms.providers.SmsProviderContract;

import java.util.HashSet;

/**
 * The list of conversations of the main screen: a tap opens one, a long press starts the edit mode
 * that deletes the checked ones, and the menu marks all read. With "pref_key_collapse_sp_messages"
 * on, the service providers' threads are folded into one row that opens their own list.
 */
public class ConversationFragment extends Fragment implements AbsListView.OnScrollListener {
    private static final int THREAD_LIST_QUERY_TOKEN = 1701;
    private static final int TIMED_THREADS_QUERY_TOKEN = 1702;
    private static final int FOLDED_THREADS_QUERY_TOKEN = 1703;
    private static final int SEARCH_HINT_COUNT_TOKEN = 1704;
    private static final int DELETE_CONVERSATION_TOKEN = 1801;
    private static final int MENU_MARK_ALL_AS_READ = 1;
    static final Uri sSearchHintUri = MmsSmsContract.CONTENT_CONVERSATIONS_URI.buildUpon()
            .appendQueryParameter("privacy_flag", "0").build();

    Activity mActivity;
    View mRootView;
    View mLoadingConversationsView;
    ThreadListQueryHandler mQueryHandler;
    PullDownRefreshListView mListView;
    ConversationListAdapter mListAdapter;
    View mMarkAsReadContainer;
    View mMarkAsReadView;
    View mMarkAsReadLoadingView;
    ContentChangeHandler mContentChangeHandler;
    boolean mIsCompositeMode;
    private TextView mCountFooter;
    private boolean mMarkAsReadLoading;

    /** The delete key on a chosen conversation starts the edit mode with it checked. */
    final View.OnKeyListener mThreadListKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            int position = mListView.getSelectedItemPosition();
            if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN && position >= 0) {
                mListView.enterEditMode(position);
                return true;
            }
            return false;
        }
    };

    private final AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            int adapterPosition = position - mListView.getHeaderViewsCount();
            if (adapterPosition < 0 || adapterPosition >= mListAdapter.getCount()) {
                return;
            }
            if (mListAdapter.isFoldedRow(adapterPosition)) {
                startActivity(new Intent(mActivity, ServiceProviderConversationListActivity.class));
                return;
            }
            Cursor cursor = (Cursor) mListAdapter.getItem(adapterPosition);
            startActivity(ComposeMessageRouterActivity.createIntent(mActivity,
                    Conversation.from(mActivity, cursor).getThreadId()));
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mActivity = getActivity();
        mRootView = inflater.inflate(R.layout.conversation_list_screen, container, false);
        mLoadingConversationsView = mRootView.findViewById(R.id.loading_conversations);
        mQueryHandler = new ThreadListQueryHandler(this, mActivity.getContentResolver());
        mListView = (PullDownRefreshListView) mRootView.findViewById(android.R.id.list);
        mListView.setOnKeyListener(mThreadListKeyListener);
        mListView.setEditModeListener(new ModeCallback(this));
        mListAdapter = new ConversationListAdapter(mActivity, null);
        mListView.setAdapter(mListAdapter);
        mListView.setRecyclerListener(mListAdapter);
        mListView.setOnItemClickListener(mOnItemClickListener);
        mListView.setOnScrollListener(this);
        setHasOptionsMenu(true);
        mContentChangeHandler = new ContentChangeHandler(this);
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The footer counts the conversations; it is the list's last position.
        mCountFooter = (TextView) LayoutInflater.from(mActivity).inflate(R.layout.conversation_count_footer,
                mListView, false);
        mListView.addFooterView(mCountFooter, null, false);
        applyMarkAsReadLoading();
    }

    @Override
    public void onStart() {
        super.onStart();
        mActivity.getContentResolver().registerContentObserver(MmsSmsContract.CONTENT_URI, true,
                mContentChangeHandler.mObserver);
    }

    @Override
    public void onResume() {
        super.onResume();
        initCompositeMode();
        startAsyncQuery();
        Contact.loadAllInBackground(mListAdapter);
        markConversationAsSeen();
    }

    @Override
    public void onStop() {
        super.onStop();
        mActivity.getContentResolver().unregisterContentObserver(mContentChangeHandler.mObserver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mListAdapter != null) {
            mListAdapter.changeCursor(null);
            mListAdapter.setFoldedCursor(null);
        }
    }

    /** Reads the folding setting, which the settings screen may have changed meanwhile. */
    protected void initCompositeMode() {
        mIsCompositeMode = MmsPreferenceManager.getMmsSharedPreferences(mActivity)
                .getBoolean("pref_key_collapse_sp_messages", true);
        mListAdapter.setCompositeMode(mIsCompositeMode);
    }

    protected void startAsyncQuery() {
        try {
            mListView.setEmptyView(mLoadingConversationsView);
            if (mIsCompositeMode) {
                Conversation.startQuery(mQueryHandler, THREAD_LIST_QUERY_TOKEN, Conversation.PEOPLE_THREADS);
                Conversation.startQueryForServiceProvider(mQueryHandler, FOLDED_THREADS_QUERY_TOKEN);
            } else {
                Conversation.startQuery(mQueryHandler, THREAD_LIST_QUERY_TOKEN, Conversation.ALL_THREADS);
            }
            startQueryTimedThreads();
        } catch (SQLiteException e) {
            SqliteWrapper.checkSQLiteException(mActivity, e);
        }
    }

    /** Finds the threads that hold messages waiting for their time to be sent. */
    protected void startQueryTimedThreads() {
        mQueryHandler.cancelOperation(TIMED_THREADS_QUERY_TOKEN);
        mQueryHandler.startQuery(TIMED_THREADS_QUERY_TOKEN, null, SmsProviderContract.CONTENT_URI,
                new String[] {"thread_id"}, "timed>0 AND type IN (4,6)", null, null);
    }

    /** Counts the conversations of the list for its footer. */
    protected void startQuerySearchHintCount() {
        mQueryHandler.cancelOperation(SEARCH_HINT_COUNT_TOKEN);
        Uri uri = sSearchHintUri.buildUpon().appendQueryParameter("threads_list_type",
                Conversation.ALL_THREADS).build();
        mQueryHandler.startQuery(SEARCH_HINT_COUNT_TOKEN, null, uri, new String[] {"_id"}, null, null, null);
    }

    protected void markConversationAsSeen() {
        // Seen only matters for notifications of people's messages, which the list now shows.
    }

    void setMarkAsReadContentViewVisible(boolean visible) {
        mMarkAsReadContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** Shows the progress of a mark-as-read pass in place of its button, now or once the views exist. */
    public void setMarkAsReadLoadingAnimVisibility(boolean visible) {
        mMarkAsReadLoading = visible;
        applyMarkAsReadLoading();
    }

    private void applyMarkAsReadLoading() {
        if (mMarkAsReadView != null) {
            mMarkAsReadView.setVisibility(mMarkAsReadLoading ? View.GONE : View.VISIBLE);
            mMarkAsReadLoadingView.setVisibility(mMarkAsReadLoading ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.add(0, MENU_MARK_ALL_AS_READ, 0, R.string.menu_mark_all_as_read);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != MENU_MARK_ALL_AS_READ) {
            return super.onOptionsItemSelected(item);
        }
        final Context context = mActivity.getApplicationContext();
        AsyncTaskUtils.executeOnPoolOne(new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                Conversation.markAllAsReadSync(context);
                return null;
            }
        }, new Void[0]);
        return true;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Rows are bound as they come; scrolling needs nothing more.
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    /** Runs the list's queries and hands their cursors to the list. */
    static class ThreadListQueryHandler extends AsyncQueryHandler {
        private final ConversationFragment mFragment;

        ThreadListQueryHandler(ConversationFragment fragment, ContentResolver resolver) {
            super(resolver);
            mFragment = fragment;
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            ConversationFragment fragment = mFragment;
            if (fragment.getActivity() == null || cursor == null) {
                if (cursor != null) {
                    cursor.close();
                }
                return;
            }
            switch (token) {
                case THREAD_LIST_QUERY_TOKEN:
                    fragment.mListAdapter.changeCursor(cursor);
                    fragment.mLoadingConversationsView.setVisibility(View.GONE);
                    fragment.mListView.setEmptyView(fragment.mRootView.findViewById(R.id.empty));
                    fragment.startQuerySearchHintCount();
                    break;
                case FOLDED_THREADS_QUERY_TOKEN:
                    fragment.mListAdapter.setFoldedCursor(cursor);
                    break;
                case TIMED_THREADS_QUERY_TOKEN:
                    HashSet<Long> threads = new HashSet<Long>();
                    while (cursor.moveToNext()) {
                        threads.add(cursor.getLong(0));
                    }
                    cursor.close();
                    fragment.mListAdapter.setTimedThreads(threads);
                    break;
                case SEARCH_HINT_COUNT_TOKEN:
                    int count = cursor.getCount();
                    cursor.close();
                    if (fragment.mCountFooter != null) {
                        fragment.mCountFooter.setText(fragment.getResources().getQuantityString(
                                R.plurals.conversation_count, count, count));
                    }
                    break;
                default:
                    cursor.close();
            }
        }
    }

    /** Runs the list's queries again shortly after the store changes, once for a burst of changes. */
    static class ContentChangeHandler extends Handler {
        private static final int MSG_REQUERY = 1;
        private final ConversationFragment mFragment;
        final ContentObserver mObserver = new ContentObserver(this) {
            @Override
            public void onChange(boolean selfChange) {
                removeMessages(MSG_REQUERY);
                sendEmptyMessageDelayed(MSG_REQUERY, 100);
            }
        };

        ContentChangeHandler(ConversationFragment fragment) {
            mFragment = fragment;
        }

        @Override
        public void handleMessage(Message msg) {
            if (mFragment.isAdded()) {
                mFragment.startAsyncQuery();
            }
        }
    }

    /** The edit mode: its title counts the checked conversations, and delete removes them. */
    static class ModeCallback implements EditableListView.EditModeListener {
        private final ConversationFragment mFragment;
        private ActionMode mMode;

        ModeCallback(ConversationFragment fragment) {
            mFragment = fragment;
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mMode = mode;
            mode.getMenuInflater().inflate(R.menu.conversation_edit_menu, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            if (item.getItemId() == R.id.action_delete) {
                for (long threadId : mFragment.mListView.getEditableListViewCheckable().getCheckedItemInIds()) {
                    if (threadId > 0) {
                        mFragment.mQueryHandler.startDelete(DELETE_CONVERSATION_TOKEN, null,
                                ContentUris.withAppendedId(MmsSmsContract.CONTENT_CONVERSATIONS_URI, threadId),
                                null, null);
                    }
                }
                mode.finish();
            }
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
        }

        @Override
        public void onCheckStateChanged(EditableListView.EditableListViewCheckable checkable) {
            mMode.setTitle(mFragment.getResources().getQuantityString(R.plurals.v5_edit_mode_title,
                    checkable.count(), checkable.count()));
        }

        @Override
        public void onVisibleViewCheckStateChanged(View view, boolean checked) {
            view.setActivated(checked);
        }
    }
}
