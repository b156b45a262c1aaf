/*
 * Shows the couplets of one type in a list, fetches more from the server when scrolling stops at
 * the end, and either returns a tapped couplet to the caller or offers forward and copy actions.
 * onCreate reads the type id and title from the launching intent, builds the adapter for that
 * type, and wires the scroll, click and context-menu handling. onStart requeries the adapter, and
 * onStop cancels any pending fetch and closes the adapter's cursor. onScroll records whether the
 * last row is visible, and onScrollStateChanged combines that flag with the downloading view's
 * visibility to decide when to call startGettingMoreMessages.
 */
package com.android.mms.ui;

import android.app.ActionBar;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import ixtavex.android.app.ActionBarActivity;

import com.android.mms.data.FestivalDatabase;
import com.miui.mmslite.R;
import com.xiaomi.channel.tools.AsyncTaskUtils;

public class FestivalCoupletListActivity extends ActionBarActivity implements AbsListView.OnScrollListener {
    private static final String EXTRA_FORWARD_SIGN = "forwarded_message";
    private static final String EXTRA_SMSBODY = "sms_body";
    public static final String EXTRA_TYPE_ID = "type_id";
    public static final String EXTRA_TYPE_TITLE = "type_title";
    private static final String TAG = "FestivalCoupletListActivity";
    private ActionBar mActionBar;
    View mDownloadingView;
    private TextView mEmptyView;
    AsyncTask<Void, Void, Boolean> mGettingMoreTask;
    private boolean mIsAtLastItem;
    boolean mIsGettingMessages;
    FestivalCoupletListAdapter mListAdapter;
    private ListView mListView;
    private String mMessageBody;
    private AdapterView.OnItemClickListener mOnClickListener = new AdapterView.OnItemClickListener() {

        public void onItemClick(AdapterView<?> adapterview, View view, int position, long id) {
            onListItemClick((ListView)adapterview, view, position, id);
        }
    };
    private boolean mPickerMode;
    private View mShuffleView;
    int mTypeId;
    private String mTypeTitle;

    public FestivalCoupletListActivity() {
    }

    /**
     * Starts a single background fetch of more couplets for mTypeId. mIsGettingMessages blocks a
     * second fetch and stays true until onPostExecute or onStop clears it.
     */
    private void startGettingMoreMessages() {
        if(!mIsGettingMessages) {
            mIsGettingMessages = true;
            // While the view is visible, onScrollStateChanged will not start another load.
            mDownloadingView.setVisibility(View.VISIBLE);
            mGettingMoreTask = new AsyncTask<Void, Void, Boolean>() {

                protected Boolean doInBackground(Void... params) {
                    return Boolean.valueOf(FestivalDatabase.getInstance().getMoreCoupletsFromServer(mTypeId));
                }

                // The flags are cleared before the finishing check, so they are reset even when
                // the activity is closing. A successful fetch requeries the adapter so the new
                // rows appear.
                protected void onPostExecute(Boolean success) {
                    mIsGettingMessages = false;
                    mGettingMoreTask = null;
                    if(isFinishing()) {
                        return;
                    }
                    if(!success.booleanValue()) {
                        Toast.makeText(FestivalCoupletListActivity.this, R.string.refresh_failed, Toast.LENGTH_SHORT).show();
                    } else {
                        mListAdapter.requery();
                    }
                    // Hiding it lets the next scroll to the end trigger another load.
                    mDownloadingView.setVisibility(View.GONE);
                }
            };
            // The task reference is kept in mGettingMoreTask so that onStop can cancel it.
            AsyncTaskUtils.executeOnPoolOne(mGettingMoreTask, new Void[0]);
        }
    }

    /**
     * Header rows are subtracted so that index addresses the adapter. With one header, position 0
     * gives -1 and is ignored, while position 3 gives adapter item 2. In picker mode the formatted
     * couplet is returned under the shortcut name extra with result code -1, which is RESULT_OK.
     */
    final void onListItemClick(ListView listview, View view, int position, long id) {
        int index = position - mListView.getHeaderViewsCount();
        if(index >= 0) {
            if(mPickerMode) {
                String couplet = mListAdapter.getItemFormatCouplet(index);
                Intent intent = new Intent();
                intent.putExtra("android.intent.extra.shortcut.NAME", couplet);
                setResult(-1, intent);
                finish();
            } else if(view.getParent() != null) {
                view.showContextMenu();
            }
        }
    }

    /**
     * For example, firstVisibleItem 10 with visibleItemCount 5 and totalItemCount 15 gives true,
     * while 16 rows would give false.
     */
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        mIsAtLastItem = totalItemCount == firstVisibleItem + visibleItemCount;
    }

    /**
     * scrollState 0 is SCROLL_STATE_IDLE and visibility 8 is View.GONE, so a fetch needs all
     * three: scrolling has stopped, no fetch is showing, and the last row is visible.
     */
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Load more couplets once scrolling stops at the end of the list
        if(scrollState == 0 && mDownloadingView.getVisibility() == 8 && mIsAtLastItem) {
            startGettingMoreMessages();
        }
    }

    /**
     * Each item uses its string resource id as its item id, and onContextItemSelected switches on
     * that id.
     */
    public void onCreateContextMenu(ContextMenu contextmenu, View view, ContextMenu.ContextMenuInfo contextmenuinfo) {
        super.onCreateContextMenu(contextmenu, view, contextmenuinfo);
        contextmenu.add(0, R.string.menu_forward, 0, R.string.menu_forward);
        contextmenu.add(0, R.string.context_menu_copy, 0, R.string.context_menu_copy);
    }

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.festival_couplet_list);
        Intent intent = getIntent();
        // A missing type id defaults to -1, and the adapter then queries for type -1.
        mTypeId = intent.getIntExtra("type_id", -1);
        mTypeTitle = intent.getStringExtra("type_title");
        mDownloadingView = findViewById(R.id.downloading_view);
        mListView = (ListView)findViewById(R.id.festival_couplet_list);
        mListView.setOnScrollListener(this);
        mListView.setOnItemClickListener(mOnClickListener);
        mListView.setEmptyView(mEmptyView);
        MessageUtils.setListViewTouchPadding(mListView);
        String action = intent.getAction();
        boolean pickerMode;
        if(action != null && action.equals("android.intent.action.PICK"))
            pickerMode = true;
        else
            pickerMode = false;
        mPickerMode = pickerMode;
        // The context menu is registered only outside picker mode, because a tap in picker mode
        // ends the activity instead.
        if(!mPickerMode)
            registerForContextMenu(mListView);
        mIsAtLastItem = false;
        mIsGettingMessages = false;
        mActionBar = getActionBar();
        mActionBar.setHomeButtonEnabled(true);
        mActionBar.setCustomView(R.layout.festival_sms_shuffle);
        mActionBar.setDisplayShowCustomEnabled(true);
        // The shuffle button sits in the action bar's custom view. Tapping it only reorders the
        // current rows and does not query again.
        mShuffleView = mActionBar.getCustomView().findViewById(R.id.shuffle);
        mShuffleView.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                mListAdapter.shuffle();
            }
        });
        mActionBar.setTitle(mTypeTitle);
        // The adapter starts without a cursor, so rows appear only after onStart calls requery.
        mListAdapter = new FestivalCoupletListAdapter(this, mTypeId);
        mListView.setAdapter(mListAdapter);
    }

    protected void onDestroy() {
        super.onDestroy();
    }

    public boolean onOptionsItemSelected(MenuItem menuitem) {
        boolean handled = true;
        switch(menuitem.getItemId()) {
        case android.R.id.home:
            finish();
            break;

        default:
            handled = false;
            break;
        }
        return handled;
    }

    /**
     * The menu position is mapped to an adapter index by subtracting header rows, as in
     * onListItemClick. The couplet is formatted before the switch so both actions use the same
     * text. Forward opens NewMessageActivity with that text as sms_body and forwarded_message set
     * to true.
     */
    public boolean onContextItemSelected(MenuItem menuitem) {
        int i = ((AdapterView.AdapterContextMenuInfo)menuitem.getMenuInfo()).position - mListView.getHeaderViewsCount();
        mMessageBody = mListAdapter.getItemFormatCouplet(i);
        boolean handled;
        switch(menuitem.getItemId()) {
        case R.string.menu_forward:
            Intent intent = new Intent(this, NewMessageActivity.class);
            intent.putExtra("sms_body", mMessageBody);
            intent.putExtra("forwarded_message", true);
            startActivity(intent);
            handled = true;
            break;
        case R.string.context_menu_copy:
            ((ClipboardManager)getSystemService("clipboard")).setText(mMessageBody);
            handled = true;
            break;
        default:
            handled = false;
            break;
        }
        return handled;
    }

    /**
     * Requerying on every start reloads the cursor that onStop closed.
     */
    protected void onStart() {
        super.onStart();
        mListAdapter.requery();
    }

    /**
     * Cancelling here also resets mIsGettingMessages and hides the downloading view, so a later
     * scroll to the end can start a fresh fetch. The adapter's cursor is then released.
     */
    protected void onStop() {
        super.onStop();
        if(mGettingMoreTask != null) {
            mGettingMoreTask.cancel(true);
            mGettingMoreTask = null;
            mIsGettingMessages = false;
            mDownloadingView.setVisibility(View.GONE);
        }
        mListAdapter.close();
    }
}
