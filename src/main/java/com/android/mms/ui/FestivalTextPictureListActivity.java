/*
 * Lists the text pictures of one category, chosen by the type_id and type_title extras, through
 * FestivalTextPictureListAdapter. In pick mode (ACTION_PICK) a tap returns the item text to the
 * caller; otherwise a tap opens a context menu to forward the text in a new message or copy it.
 * Stopping a scroll at the end of the list fetches more items from the server, after which the
 * adapter requeries. The adapter's cursor is loaded in onStart and closed in onStop, which also
 * cancels a pending fetch.
 */
package com.android.mms.ui;

import android.app.ActionBar;
import android.content.ClipboardManager;
import android.content.Context;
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

public class FestivalTextPictureListActivity extends ActionBarActivity
        implements AbsListView.OnScrollListener {

    private static final String TAG = "FestivalTextPictureListActivity";

    public static final String EXTRA_TYPE_ID = "type_id";

    public static final String EXTRA_TYPE_TITLE = "type_title";

    private static final String EXTRA_SMSBODY = "sms_body";

    private static final String EXTRA_FORWARD_SIGN = "forwarded_message";

    private ListView mListView;

    FestivalTextPictureListAdapter mListAdapter;

    private TextView mEmptyView;

    private ActionBar mActionBar;

    private View mShuffleView;

    private String mTypeTitle;

    private boolean mPickerMode;

    /**
     * Updated by onScroll; true when the last row is on screen. Read when scrolling stops.
     */
    private boolean mIsAtLastItem;

    /**
     * Text of the item the context menu was opened on, set in onContextItemSelected.
     */
    private String mMessageBody;

    int mTypeId;

    /**
     * Guards startGettingMoreMessages so only one fetch runs at a time; reset when the fetch
     * finishes or when onStop cancels it.
     */
    boolean mIsGettingMessages;

    View mDownloadingView;

    AsyncTask<Void, Void, Boolean> mGettingMoreTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.festival_textpicture_list);

        Intent intent = getIntent();
        // Defaults to -1 when the extra is missing; the adapter then queries rows with type=-1.
        mTypeId = intent.getIntExtra(EXTRA_TYPE_ID, -1);
        mTypeTitle = intent.getStringExtra(EXTRA_TYPE_TITLE);

        mDownloadingView = findViewById(R.id.downloading_view);

        mListView = (ListView) findViewById(R.id.festival_textpicture_list);
        mListView.setOnScrollListener(this);
        mListView.setOnItemClickListener(mOnClickListener);
        mListView.setEmptyView(mEmptyView);
        MessageUtils.setListViewTouchPadding(mListView);
        String action = getIntent().getAction();
        // Picker mode registers no context menu, so a tap returns a result instead.
        mPickerMode = action != null && action.equals(Intent.ACTION_PICK);
        if (!mPickerMode) {
            registerForContextMenu(mListView);
        }

        mIsAtLastItem = false;
        mIsGettingMessages = false;

        mActionBar = getActionBar();
        mActionBar.setHomeButtonEnabled(true);
        mActionBar.setCustomView(R.layout.festival_sms_shuffle);
        mActionBar.setDisplayShowCustomEnabled(true);
        mShuffleView = mActionBar.getCustomView().findViewById(R.id.shuffle);
        mShuffleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reorders the rows in place without a requery; the next requery, in onStart or
                // after a fetch, restores the query order.
                mListAdapter.shuffle();
            }
        });
        mActionBar.setTitle(mTypeTitle);

        mListAdapter = new FestivalTextPictureListAdapter(this, mTypeId);
        mListView.setAdapter(mListAdapter);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.add(0, R.string.menu_forward, 0,
                R.string.menu_forward);
        menu.add(0, R.string.context_menu_copy, 0,
                R.string.context_menu_copy);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean needReturn = false;
        switch (item.getItemId()) {
        case android.R.id.home:
            finish();
            needReturn = true;
            break;
        default:
            break;
        }
        return needReturn;
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // Adapter positions exclude header views, so the header count is subtracted, as in
        // onListItemClick.
        int msgPos = menuInfo.position - mListView.getHeaderViewsCount();
        mMessageBody = mListAdapter.getItemFormatTextPicture(msgPos);

        boolean needReturn = false;

        switch (item.getItemId()) {
        case R.string.menu_forward:
            // Forward opens a new message prefilled with the text through the sms_body extra and
            // marks it as forwarded.
            Intent intent = new Intent(FestivalTextPictureListActivity.this, NewMessageActivity.class);
            intent.putExtra(EXTRA_SMSBODY, mMessageBody);
            intent.putExtra(EXTRA_FORWARD_SIGN, true);
            startActivity(intent);
            needReturn = true;
            break;
        case R.string.context_menu_copy:
            ClipboardManager clipboard = (ClipboardManager) getSystemService(
                    Context.CLIPBOARD_SERVICE);
            clipboard.setText(mMessageBody);
            needReturn = true;
            break;
        default:
            break;
        }
        return needReturn;
    }

    /**
     * Downloads more items of mTypeId on a background task. The progress view shown here also
     * blocks further fetches from onScrollStateChanged until it is hidden again.
     */
    private void startGettingMoreMessages() {
        if (!mIsGettingMessages) {
            mIsGettingMessages = true;
            mDownloadingView.setVisibility(View.VISIBLE);
            mGettingMoreTask = new AsyncTask<Void, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(Void... params) {
                    boolean succeeded = FestivalDatabase.getInstance()
                            .getMoreTextPicturesFromServer(mTypeId);
                    return succeeded;
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    mGettingMoreTask = null;
                    mIsGettingMessages = false;
                    // UI work is skipped if the activity is closing; on success, requery picks up
                    // the newly stored rows.
                    if (!isFinishing()) {
                        if (!result) {
                            Toast.makeText(FestivalTextPictureListActivity.this,
                                    R.string.refresh_failed, Toast.LENGTH_SHORT).show();
                        } else {
                            mListAdapter.requery();
                        }
                        mDownloadingView.setVisibility(View.GONE);
                    }
                }
            };
            AsyncTaskUtils.executeOnPoolOne(mGettingMoreTask, new Void[0]);
        }
    }

    private AdapterView.OnItemClickListener mOnClickListener =
        new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            onListItemClick((ListView) parent, view, position, id);
        }
    };

    /**
     * Taps on header views give a negative childPosition and are ignored. In picker mode the text
     * goes back under EXTRA_SHORTCUT_NAME with RESULT_OK, and the category fragment passes it on
     * to PickerActivity. Otherwise the tap opens the same context menu as a long press.
     */
    final void onListItemClick(ListView l, View v, int position, long id) {
        int childPosition = position - mListView.getHeaderViewsCount();
        if (childPosition >= 0) {
            if (mPickerMode) {
                String s = mListAdapter.getItemFormatTextPicture(childPosition);
                Intent intent = new Intent();
                intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, s);
                setResult(RESULT_OK, intent);
                finish();
            } else {
                if (v.getParent() != null) {
                    v.showContextMenu();
                }
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // For example, 20 items with rows 15 to 19 on screen gives 15 + 5 = 20, so the end is
        // reached.
        mIsAtLastItem = (totalItemCount == (firstVisibleItem + visibleItemCount));
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE) {
            // Fetches only when no download is running and the list has stopped with its last row
            // visible.
            if (mDownloadingView.getVisibility() == View.GONE && mIsAtLastItem) {
                startGettingMoreMessages();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reloads the cursor each time the activity becomes visible; paired with close in onStop.
        mListAdapter.requery();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A cancelled AsyncTask does not run onPostExecute, so the flag and progress view are
        // reset here instead.
        if (mGettingMoreTask != null) {
            mGettingMoreTask.cancel(true);
            mGettingMoreTask = null;
            mIsGettingMessages = false;
            mDownloadingView.setVisibility(View.GONE);
        }
        mListAdapter.close();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
