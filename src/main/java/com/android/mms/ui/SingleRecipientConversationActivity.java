package com.android.mms.ui;

import android.content.AsyncQueryHandler;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import ixtavex.android.app.AlertDialogBuilder;

import com.android.mms.audio.AudioHelper;
import com.android.mms.bookmark.BookmarkImage;
import com.android.mms.data.Conversation;
import com.miui.mmslite.R;
import com.xiaomi.channel.common.controls.ImageViewer.ImageViewData;
import com.xiaomi.channel.common.controls.ImageViewer.ImageViewDataAdapter;
import com.xiaomi.mms.providers.MmsSmsContract;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One conversation: its messages, oldest first, and a reply box. Opening it marks the thread
 * read; a message named by select_id (negative for MMS) is scrolled to. Its title opens the
 * contact's card.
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
        mMsgListView.setOnItemClickListener(mItemClickListener);
        mMsgListView.setOnItemLongClickListener(mLongClickListener);
        findViewById(R.id.recipients_title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SingleRecipientConversationActivity.this, ContactActivity.class)
                        .putExtra(ContactActivity.EXTRA_CONTACT_MODE, ContactActivity.MODE_CONTACT_LOOK)
                        .putExtra(ContactActivity.EXTRA_NUMBER, mConversation.getAddresses().get(0)));
            }
        });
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

    /** A tap plays a voice message and opens a picture message's image. */
    private final AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            MessageItem item = mMsgListAdapter.getMessageItem(position);
            if (AudioHelper.isAudioItem(item)) {
                mMsgListAdapter.playAudio(view, item);
            } else if (item.getMx2Type() == 2) {
                ArrayList<ImageViewData> images = new ArrayList<ImageViewData>();
                images.add(new ImageViewData(new BookmarkImage(item).getHttpImage()));
                startActivity(new Intent(SingleRecipientConversationActivity.this, ImageViewActivity.class).putExtra(
                        ImageViewActivity.EXTRA_KEY_IMAGEVIEW_DATA_ADAPTER, new ImageViewDataAdapter(images, 0)));
            }
        }
    };

    /**
     * A long press offers to lock or unlock the message and, where BookmarkActivity would, to
     * forward it.
     */
    private final AdapterView.OnItemLongClickListener mLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            final List<MessageItem> items = Collections.singletonList(mMsgListAdapter.getMessageItem(position));
            final boolean locked = items.get(0).isLocked();
            String lock = getString(locked ? R.string.menu_unlock : R.string.menu_lock);
            String[] actions = BookmarkActivity.canForward(items.get(0))
                    ? new String[] {lock, getString(R.string.menu_forward)} : new String[] {lock};
            new AlertDialogBuilder(SingleRecipientConversationActivity.this).setItems(actions,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == 0) {
                                MessageUtils.batchLockMessages(SingleRecipientConversationActivity.this, items, !locked);
                            } else {
                                MessageUtils.forwardMessage(SingleRecipientConversationActivity.this, items, false);
                            }
                        }
                    }).show();
            return true;
        }
    };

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
