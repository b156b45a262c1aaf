package com.miui.antispam.firewall;

import android.app.LoaderManager;
import android.content.ContentProviderOperation;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.mms.util.EditableListView;
import com.miui.mmslite.R;

import ixtavex.android.app.ActionBarActivity;
import ixtavex.android.app.AlertDialogBuilder;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import mifx.miui.provider.BatchOperation;
import mifx.miui.provider.FilterDataUris;

/**
 * The keywords that filter SMS: added several at once (separated by commas), edited one at a
 * time, deleted many at once in the list's edit mode.
 */
public class KeywordListActivity extends ActionBarActivity implements LoaderManager.LoaderCallbacks<Cursor> {
    private static final int MENU_ADD = 1;

    final Set<String> mKeywords = Collections.synchronizedSet(new HashSet<String>());
    final Handler mHandler = new KeywordExistHandler(this);
    Toast mToast;
    KeywordListAdapter mAdapter;
    EditableListView mListView;
    BatchOperation mOperationBatch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fw_keyword_list);
        mOperationBatch = new BatchOperation(getContentResolver(), FilterDataUris.CONTENT_URI.getAuthority());
        mAdapter = new KeywordListAdapter(this, this);
        mListView = (EditableListView) findViewById(android.R.id.list);
        mListView.setEmptyView(findViewById(android.R.id.empty));
        mListView.setAdapter(mAdapter);
        mListView.setEditModeListener(new KeywordEditModeListener(this));
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, MENU_ADD, 0, R.string.menu_add).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != MENU_ADD) {
            return super.onOptionsItemSelected(item);
        }
        View view = LayoutInflater.from(this).inflate(R.layout.fw_input_dialog, null);
        EditText edit = (EditText) view.findViewById(R.id.edit_text);
        new AlertDialogBuilder(this).setTitle(R.string.dlg_add_keyword).setView(view)
                .setPositiveButton(R.string.dlg_keyword_ok, new KeywordAddListener(this, edit))
                .setNegativeButton(android.R.string.cancel, null).show();
        return true;
    }

    /** Stores the keywords not stored yet; for one already stored, the handler tells the user. */
    void addKeywords(Set<String> keywords) {
        for (String keyword : keywords) {
            if (mKeywords.contains(keyword)) {
                Bundle data = new Bundle();
                data.putString("keyword", keyword);
                android.os.Message message = mHandler.obtainMessage();
                message.setData(data);
                message.sendToTarget();
            } else {
                mOperationBatch.add(ContentProviderOperation.newInsert(FilterDataUris.CONTENT_URI)
                        .withValue("data", keyword).build());
            }
        }
        mOperationBatch.execute();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new CursorLoader(this, FilterDataUris.CONTENT_URI, new String[]{"_id", "data"}, null, null, "_id");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        mKeywords.clear();
        for (cursor.moveToPosition(-1); cursor.moveToNext(); ) {
            mKeywords.add(cursor.getString(1));
        }
        mAdapter.swapCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        mAdapter.swapCursor(null);
    }
}
