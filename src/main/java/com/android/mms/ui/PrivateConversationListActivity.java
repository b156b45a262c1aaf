package com.android.mms.ui;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.AsyncQueryHandler;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceActivity;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.miui.mmslite.R;
import com.xiaomi.mms.privatemms.MiuiChooseLockPattern;
import com.xiaomi.mms.privatemms.PrivateSmsLockFragment;
import com.xiaomi.mms.providers.SmsProviderContract;

import java.util.ArrayList;
import java.util.List;

import mifx.miui.provider.PrivateAddresses;

/**
 * The messages of the private addresses, newest first; a tap opens the message's conversation.
 * Its menu sets the private messages' lock pattern and adds or removes private numbers.
 */
public class PrivateConversationListActivity extends ListActivity {
    private static final Uri PRIVATE_MESSAGES_URI = SmsProviderContract.CONTENT_URI.buildUpon()
            .appendQueryParameter("privacy_flag", "1").build();
    private static final String[] PROJECTION = {"_id", "thread_id", "address", "body"};
    private static final int MENU_SET_PATTERN = 1;
    private static final int MENU_ADD_NUMBER = 2;
    private static final int MENU_REMOVE_NUMBER = 3;

    private SimpleCursorAdapter mAdapter;
    /** Queries again whenever the store changes, as the main list does. */
    private final ContentObserver mObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            startQuery();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.private_messages);
        mAdapter = new SimpleCursorAdapter(this, android.R.layout.simple_list_item_2, null,
                new String[]{"address", "body"}, new int[]{android.R.id.text1, android.R.id.text2}, 0);
        setListAdapter(mAdapter);
    }

    @Override
    protected void onStart() {
        super.onStart();
        getContentResolver().registerContentObserver(SmsProviderContract.CONTENT_URI, true, mObserver);
        startQuery();
    }

    @Override
    protected void onStop() {
        super.onStop();
        getContentResolver().unregisterContentObserver(mObserver);
    }

    private void startQuery() {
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
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, MENU_SET_PATTERN, 0, R.string.menu_set_private_pattern);
        menu.add(0, MENU_ADD_NUMBER, 0, R.string.menu_add_private_number);
        menu.add(0, MENU_REMOVE_NUMBER, 0, R.string.menu_remove_private_number);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case MENU_SET_PATTERN:
                startActivity(new Intent(this, MiuiChooseLockPattern.class)
                        .putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, PrivateSmsLockFragment.class.getName()));
                return true;
            case MENU_ADD_NUMBER:
                showAddDialog();
                return true;
            case MENU_REMOVE_NUMBER:
                showRemoveDialog();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void showAddDialog() {
        final EditText number = new EditText(this);
        number.setInputType(InputType.TYPE_CLASS_PHONE);
        new AlertDialog.Builder(this).setTitle(R.string.menu_add_private_number).setView(number)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String address = number.getText().toString().trim();
                        if (!TextUtils.isEmpty(address)) {
                            ContentValues values = new ContentValues(1);
                            values.put("address", address);
                            getContentResolver().insert(PrivateAddresses.CONTENT_URI, values);
                            startQuery();
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null).show();
    }

    /** Lists the private numbers; the one tapped stops being private. */
    private void showRemoveDialog() {
        final List<String> addresses = new ArrayList<String>();
        Cursor cursor = getContentResolver().query(PrivateAddresses.CONTENT_URI, new String[]{"address"},
                "deleted=0", null, "address");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                addresses.add(cursor.getString(0));
            }
            cursor.close();
        }
        new AlertDialog.Builder(this).setTitle(R.string.menu_remove_private_number)
                .setItems(addresses.toArray(new String[addresses.size()]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getContentResolver().delete(PrivateAddresses.CONTENT_URI, "address=? AND deleted=0",
                                new String[]{addresses.get(which)});
                        startQuery();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null).show();
    }

    @Override
    protected void onDestroy() {
        mAdapter.changeCursor(null);
        super.onDestroy();
    }
}
