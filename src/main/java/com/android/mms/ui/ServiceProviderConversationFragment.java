/*
 * The service-provider version of the conversation list. It builds its own list screen, fills it
 * with a query for service-provider threads, and adds a mark-as-read view. Row taps go to
 * ConversationItemClickListener and mark-as-read taps go to MarkAsReadClickListener; both read
 * this fragment's fields. Results come back through ThreadListQueryHandler, keyed by the request
 * tokens used here.
 */
package com.android.mms.ui;

import android.database.sqlite.SQLiteException;
import android.database.sqlite.SqliteWrapper;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;

import com.android.mms.data.Conversation;
import com.android.mms.util.PullDownRefreshListView;
import com.miui.mmslite.R;

public class ServiceProviderConversationFragment extends ConversationFragment {
    /**
     * Created when the field is initialized; it reads mListView and mActivity only on a tap, after
     * onCreateView has set them.
     */
    protected final AdapterView.OnItemClickListener mOnClickListener = new ConversationItemClickListener(this);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mActivity must be set first because the query handler and the adapter below are built
        // from it.
        mActivity = getActivity();
        mRootView = inflater.inflate(R.layout.conversation_list_screen, null);
        mLoadingConversationsView = mRootView.findViewById(R.id.loading_conversations);
        mQueryHandler = new ThreadListQueryHandler(this, mActivity.getContentResolver());
        mListView = (PullDownRefreshListView) mRootView.findViewById(android.R.id.list);
        mListView.setOnKeyListener(mThreadListKeyListener);
        mListView.setEditModeListener(new ModeCallback(this));
        mListAdapter = new ConversationListAdapter(mActivity, null);
        mListAdapter.setSPMode();
        mListView.setAdapter(mListAdapter);
        mListView.setRecyclerListener(mListAdapter);
        mListView.setOnItemClickListener(mOnClickListener);
        mListView.setOnScrollListener(this);
        setHasOptionsMenu(true);
        // The stub is inflated each time the view is created, and the container, button and
        // loading view are then looked up inside that inflated layout.
        View view = ((ViewStub) mRootView.findViewById(R.id.mark_as_read_container_stub)).inflate();
        mMarkAsReadContainer = view.findViewById(R.id.mark_as_read_container);
        setMarkAsReadContentViewVisible(true);
        mMarkAsReadView = view.findViewById(R.id.mark_as_read);
        mMarkAsReadLoadingView = view.findViewById(R.id.mark_as_read_loading);
        setupMarkAsReadOnClickListener();
        mContentChangeHandler = new ContentChangeHandler(this);
        return mRootView;
    }

    private void setupMarkAsReadOnClickListener() {
        mMarkAsReadView.setOnClickListener(new MarkAsReadClickListener(this));
    }

    @Override
    protected void startAsyncQuery() {
        try {
            // The loading view serves as the empty view until results arrive.
            mListView.setEmptyView(mLoadingConversationsView);
            Conversation.startQueryForServiceProvider(mQueryHandler,
                    1701);
            startQueryTimedThreads();
        } catch (SQLiteException e) {
            // Query failures go to SqliteWrapper instead of being thrown to the caller.
            SqliteWrapper.checkSQLiteException(mActivity, e);
        }
    }

    @Override
    protected void startQuerySearchHintCount() {
        // Cancels any pending hint-count query with the same token, so only the newest result is
        // delivered.
        mQueryHandler.cancelOperation(1704);
        Uri conversationSearchHintUri = sSearchHintUri.buildUpon()
                .appendQueryParameter("threads_list_type", "2").build();
        mQueryHandler.startQuery(1704,
                null, conversationSearchHintUri, null, null, null, null);
    }

    @Override
    protected void initCompositeMode() {
        // Composite mode is always off for this list, whatever the base class would choose.
        mIsCompositeMode = false;
        mListAdapter.setCompositeMode(mIsCompositeMode);
    }

    @Override
    protected void markConversationAsSeen() {
        Conversation.markServiceProviderConversationAsSeen(mActivity.getApplicationContext());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) { }
}
