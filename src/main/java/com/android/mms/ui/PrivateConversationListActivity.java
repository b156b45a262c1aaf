package com.android.mms.ui;

import android.app.ListActivity;
import android.content.AsyncQueryHandler;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.miui.mmslite.R;
import com.xiaomi.mms.providers.SmsProviderContract;

/**
 * The messages of the private addresses, newest first; a tap opens the message's conversation.
 */
public class PrivateConversationListActivity extends ListActivity {
    private static final Uri PRIVATE_MESSAGES_URI = SmsProviderContract.CONTENT_URI.buildUpon()
            .appendQueryParameter("privacy_flag", "1").build();
    private static final String[] PROJECTION = {"_id", "thread_id", "address", "body"};

    private SimpleCursorAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.private_messages);
        mAdapter = new SimpleCursorAdapter(this, android.R.layout.simple_list_item_2, null,
                new String[]{"address", "body"}, new int[]{android.R.id.text1, android.R.id.text2}, 0);
        setListAdapter(mAdapter);
        new AsyncQueryHandler(getContentResolver()) {
            @Override
            protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
                mAdapter.changeCursor(cursor);
            }
        }.startQuery(0, null, PRIVATE_MESSAGES_URI, PROJECTION, null, null, "date DESC");
    }

    @Override
    protected void onListItemClick(ListView list, View view, int position, long id) {
        Cursor cursor = (Cursor) mAdapter.getItem(position);
        startActivity(ComposeMessageRouterActivity.createIntent(this, cursor.getLong(1)));
    }

    @Override
    protected void onDestroy() {
        mAdapter.changeCursor(null);
        super.onDestroy();
    }
}
