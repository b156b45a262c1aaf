package com.android.mms.ui;

import android.content.AsyncQueryHandler;
import android.content.ContentUris;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ListView;
import android.widget.TextView;

import com.android.mms.data.Conversation;
import com.miui.mmslite.R;
import com.xiaomi.mms.providers.MmsSmsContract;

import java.util.List;

/**
 * One conversation: its messages, oldest first, and a reply box. Opening it marks the thread
 * read; a message named by select_id (negative for MMS) is scrolled to.
 */
public class SingleRecipientConversationActivity extends MessageEditableActivityBase {
    private static final int MESSAGE_LIST_QUERY_TOKEN = 9527;
    private Conversation mConversation;
    private MessageListAdapter mMsgListAdapter;
    private ListView mMsgListView;
    private AsyncQueryHandler mQueryHandler;
    private long mSelectId;

    private final ContentObserver mObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            startMsgListQuery();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.compose_message_activity);
        mConversation = Conversation.get(this, getIntent().getLongExtra("thread_id", 0));
        Uri data = getIntent().getData();
        String selectId = data == null ? null : data.getQueryParameter("select_id");
        mSelectId = selectId == null ? 0 : Long.parseLong(selectId);
        ((TextView) findViewById(R.id.recipients_title)).setText(ConversationListAdapter.getDisplayName(mConversation));
        mMsgListView = (ListView) findViewById(R.id.history);
        mMsgListAdapter = new MessageListAdapter(this, null);
        mMsgListView.setAdapter(mMsgListAdapter);
        mQueryHandler = new AsyncQueryHandler(getContentResolver()) {
            @Override
            protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
                if (isFinishing()) {
                    cursor.close();
                    return;
                }
                mMsgListAdapter.changeCursor(cursor);
                mMsgListView.setSelection(positionOf(cursor, mSelectId));
            }
        };
        initComposeViews();
    }

    /** The position of the message of select_id, or the last one. */
    private static int positionOf(Cursor cursor, long selectId) {
        for (cursor.moveToPosition(-1); selectId != 0 && cursor.moveToNext(); ) {
            long id = "mms".equals(cursor.getString(0)) ? -cursor.getLong(1) : cursor.getLong(1);
            if (id == selectId) {
                return cursor.getPosition();
            }
        }
        return cursor.getCount() - 1;
    }

    @Override
    protected void onStart() {
        super.onStart();
        getContentResolver().registerContentObserver(MmsSmsContract.CONTENT_URI, true, mObserver);
        startMsgListQuery();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mConversation.markAsRead(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        getContentResolver().unregisterContentObserver(mObserver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMsgListAdapter.changeCursor(null);
    }

    private void startMsgListQuery() {
        mQueryHandler.cancelOperation(MESSAGE_LIST_QUERY_TOKEN);
        mQueryHandler.startQuery(MESSAGE_LIST_QUERY_TOKEN, null, ContentUris.withAppendedId(
                MmsSmsContract.CONTENT_CONVERSATIONS_URI, mConversation.getThreadId()),
                MessageListAdapter.PROJECTION, null, null, null);
    }

    @Override
    protected List<String> getRecipients() {
        return mConversation.getAddresses();
    }

    @Override
    protected long getThreadId() {
        return mConversation.getThreadId();
    }

    @Override
    protected void onMessageQueued(long threadId) {
        // The store's change brings the message into the list.
    }
}
