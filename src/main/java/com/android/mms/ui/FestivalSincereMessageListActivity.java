/*
 * Shows a list of festival greeting messages that the user can filter by type, show with or
 * without popularity counts, shuffle, and either pick one to return or forward or copy it. onStart
 * reads the chosen type id, type name and popularity flag from the MMS shared preferences, redraws
 * the header toggles and pushes the settings into the list adapter through requery(), which
 * reloads the rows off the main thread. When scrolling stops at the bottom, more messages are
 * fetched from the server by a single background task, guarded by mIsGettingMessages. onStop
 * cancels that task and stops the popularity loader. Picking a type or toggling popularity saves
 * the preference first, then refreshes the header and the list.
 */
package com.android.mms.ui;

import android.app.ActionBar;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import ixtavex.android.app.ActionBarActivity;

import com.android.mms.MmsApp;
import com.android.mms.data.FestivalDatabase;
import com.android.mms.util.MmsPreferenceManager;
import com.miui.mmslite.R;
import com.xiaomi.channel.tools.AsyncTaskUtils;
import com.xiaomi.mms.utils.festival.FestivalReminder;

public class FestivalSincereMessageListActivity extends ActionBarActivity  implements OnScrollListener{
    private static final boolean LOCAL_DEBUG = false;
    private static final String TAG = "FestivalSincereMessageListActivity";

    private static final String EXTRA_FORWARD_SIGN = "forwarded_message";
    private static final String EXTRA_SMSBODY = "sms_body";
    public ListView mListView;
    FestivalSincereMessageListAdapter mListAdapter;
    /**
     * Set by onScroll when the last row is in the visible range; read when scrolling stops to
     * decide whether to fetch more messages.
     */
    private boolean mIsAtLastItem;
    private TextView mEmptyView;

    /**
     * True when started with ACTION_PICK: a tap returns the message as the result, and no context
     * menu is registered for the list.
     */
    private boolean mPickerMode;
    private ActionBar mActionBar;
    private View mShuffleView;
    private String mMessageBody;
    View mDownloadingView; 
    /**
     * Running fetch task, or null when none is running; mIsGettingMessages stops a second fetch
     * from starting while this one is running.
     */
    AsyncTask<Void, Void, Boolean> mGettingMoreTask;
    boolean mIsGettingMessages;

    private View mSincereMessageTypeSelectView;
    private View mSincereMessageShowPopularityView;
    private TextView mTypeSelectTextView;
    private ImageView mTypeSelectImageView;
    private View mTypeListLinearView;
    ListView mTypeListView;
    FestivalSincereMessageTypeAdapter mTypeListAdapter;
    String mTypeTitle;
    /**
     * Whether the type list is open; the type selector header flips it.
     */
    boolean mShowSelecteType = false;
    /**
     * Current type filter; -1 is the default when no type is saved, and it makes the adapter query
     * every message.
     */
    int mTypeId;

    private TextView mShowPopularityTextView;
    private ImageView mShowPopularityImageView;
    /**
     * Popularity setting that was last applied; refreshTitleSelection compares against it to
     * decide whether the rows must be redrawn.
     */
    boolean mShowPopularity = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.festival_sinceremessage_list_activity);

        mDownloadingView = findViewById(R.id.downloading_view);

        mListView = (ListView) findViewById(R.id.festival_sinceremessage_list);
        mListView.setOnScrollListener(this);
        mListView.setOnItemClickListener(mSincereMessageItemClickListener);
        mListView.setEmptyView(mEmptyView);
        MessageUtils.setListViewTouchPadding(mListView);

        mTypeListView = (ListView) findViewById(R.id.festival_type_list);
        mTypeListView.setOnItemClickListener(mSincereMessageTypeItemClickListener);

        mSincereMessageTypeSelectView = findViewById(R.id.sinceremessage_type_select_linear);
        mSincereMessageTypeSelectView.setOnClickListener(mButtonClickListener);
        
        mSincereMessageShowPopularityView = findViewById(R.id.sinceremessage_show_popularity_linear);
        mSincereMessageShowPopularityView.setOnClickListener(mButtonClickListener);

        mTypeSelectTextView = (TextView)findViewById(R.id.sinceremessage_type_select_text);
        mTypeSelectImageView = (ImageView)findViewById(R.id.sinceremessage_type_select_img);

        mShowPopularityTextView = (TextView)findViewById(R.id.sinceremessage_show_popularity_text);
        mShowPopularityImageView = (ImageView)findViewById(R.id.sinceremessage_show_popularity_img);
        // A null action counts as normal browsing, where both a tap and a long press open the
        // forward and copy menu.
        final String action = getIntent().getAction();
        mPickerMode = (action != null) ? action.equals(Intent.ACTION_PICK) : false;
        if (!mPickerMode)
            registerForContextMenu(mListView);
        mIsAtLastItem = false;
        mIsGettingMessages = false;
        mActionBar = getActionBar();
        mActionBar.setHomeButtonEnabled(true);
        mActionBar.setCustomView(R.layout.festival_sms_shuffle);
        mActionBar.setDisplayShowCustomEnabled(true);
        // The shuffle button lives in the action bar's custom view and only reorders rows that are
        // already loaded; it runs no query.
        mShuffleView = mActionBar.getCustomView().findViewById(R.id.shuffle);
        mShuffleView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mListAdapter.shuffle();
            }
        });
        mActionBar.setTitle(getResources().getString(R.string.sincere_message));
        
        // mTypeId is still 0 here; onStart loads the saved type and calls requery() before any
        // rows are loaded.
        mListAdapter = new FestivalSincereMessageListAdapter(this, mTypeId);
        mListView.setAdapter(mListAdapter);
        
        mTypeListAdapter = new FestivalSincereMessageTypeAdapter(this);
        mTypeListView.setAdapter(mTypeListAdapter);
        
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);        
        // The string resource ids double as menu item ids, so onContextItemSelected can switch on
        // them.
        menu.add(0, R.string.menu_forward, 0, R.string.menu_forward);
        menu.add(0, R.string.context_menu_copy, 0, R.string.context_menu_copy);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return false;
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterContextMenuInfo info = (AdapterContextMenuInfo) item.getMenuInfo();
        // Header rows count toward the menu position, so they are subtracted to get the adapter
        // index; with no headers the two are equal.
        int position = info.position - mListView.getHeaderViewsCount();
        mMessageBody = mListAdapter.getItemSincereMessage(position);
        switch (item.getItemId()) {
            case R.string.menu_forward: {
                FestivalReminder.fetchStartInfo(mListAdapter.getItemMessageId(position));
                // Forwarding opens a new message with the body prefilled and the forwarded_message
                // extra set to true.
                Intent reply = new Intent(this, NewMessageActivity.class);
                reply.putExtra(EXTRA_SMSBODY, mMessageBody);
                reply.putExtra(EXTRA_FORWARD_SIGN, true);
                startActivity(reply);
                return true;
            }
            case R.string.context_menu_copy: {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText(mMessageBody);
                return true;
            }
            default:
                break;
        }

        return false;
    }

    /**
     * Fetches more messages from the server for the current type in the background and shows the
     * downloading view until the fetch finishes; the flag lets only one fetch run at a time.
     */
    private void startGettingMoreMessages() {
        if (!mIsGettingMessages) {
            mIsGettingMessages = true;
            mDownloadingView.setVisibility(View.VISIBLE);
            mGettingMoreTask = new AsyncTask<Void, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(Void... params) {
                    return FestivalDatabase.getInstance().getMoreSincereMessagesFromServer(mTypeId);
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    // The flags are cleared even when the activity is finishing, so a later fetch
                    // can start; the UI is only touched while the activity is alive.
                    mIsGettingMessages = false;
                    mGettingMoreTask = null;
                    if (!isFinishing()) {
                        if (!result) {
                            Toast.makeText(FestivalSincereMessageListActivity.this, R.string.refresh_failed, Toast.LENGTH_SHORT).show();
                        } else {
                            // On success the adapter reloads from the local database, which also
                            // drops any shuffle.
                            mListAdapter.requery();
                        }
                        mDownloadingView.setVisibility(View.GONE);
                    }
                }
            };
            AsyncTaskUtils.executeOnPoolOne(mGettingMoreTask);
        }
    }

    /**
     * Handles a tap on a message. In picker mode it returns the body as EXTRA_SHORTCUT_NAME with
     * RESULT_OK and finishes; otherwise it opens the same context menu as a long press. Taps on
     * header rows give a negative index and are ignored.
     */
    final void onListItemClick(ListView l, View v, int position, long id) {
        int sinceremessageposition = position - mListView.getHeaderViewsCount();
        if (sinceremessageposition < 0) {
            return;
        }
        if (mPickerMode) {
            FestivalReminder.fetchStartInfo(mListAdapter.getItemMessageId(sinceremessageposition));
            String sincereMessage = mListAdapter.getItemSincereMessage(sinceremessageposition);
            Intent i = new Intent();
            i.putExtra(Intent.EXTRA_SHORTCUT_NAME, sincereMessage);

            setResult(RESULT_OK, i);
            finish();
        } else {
            // Only a view that is still attached to a parent is asked to show the menu.
            if (v.getParent() != null) {
                v.showContextMenu();
            }
        }
    }    
    /**
     * Redraws the two header toggles from the given flags. Opening the type list highlights the
     * selector and starts an async load of the types. The popularity flag always goes to the
     * adapter, but the rows are redrawn only when it differs from mShowPopularity, which is then
     * updated.
     */
    final void refreshTitleSelection(boolean selectType, boolean showPopularity) {
        if (selectType) {
            mTypeListView.setVisibility(View.VISIBLE);
            mTypeSelectTextView.setTextColor(getResources().getColor(R.color.festival_sincere_message_selected_color));
            mTypeSelectImageView.setBackgroundResource(R.drawable.festival_type_select_p);

            mTypeListAdapter.loadTypesAysnc();
        } else {
            mTypeListView.setVisibility(View.GONE);
            mTypeSelectTextView.setTextColor(getResources().getColor(R.color.eighty_pecent_black));
            mTypeSelectImageView.setBackgroundResource(R.drawable.festival_type_select_n);
        }
        
        mShowSelecteType = selectType;
        // An empty or null saved name, as when nothing has been chosen yet, shows the generic
        // select-type prompt.
        if (!TextUtils.isEmpty(mTypeTitle)) {
            mTypeSelectTextView.setText(mTypeTitle);
        } else {
            mTypeSelectTextView.setText(getResources().getString(R.string.select_type));
        }

        mListAdapter.setShowPopularity(showPopularity);
        if (showPopularity) {
            mShowPopularityTextView.setTextColor(getResources().getColor(R.color.festival_sincere_message_selected_color));
            mShowPopularityImageView.setBackgroundResource(R.drawable.festival_popularity_show_p);
        } else {
            mShowPopularityTextView.setTextColor(getResources().getColor(R.color.eighty_pecent_black));
            mShowPopularityImageView.setBackgroundResource(R.drawable.festival_popularity_show_n);
        }
        // onStart and the type list pass mShowPopularity itself, so nothing is redrawn here; the
        // popularity button passes the negated value, for example false to true, which redraws
        // every visible row.
        if (showPopularity != mShowPopularity) {
            mShowPopularity = showPopularity;
            mListAdapter.notifyDataSetChanged();
        }
    }
    
    private android.widget.AdapterView.OnItemClickListener mSincereMessageItemClickListener = new android.widget.AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            onListItemClick((ListView)parent, view, position, id);
        }
    };
    private android.widget.AdapterView.OnItemClickListener mSincereMessageTypeItemClickListener = new android.widget.AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Header rows and entries whose getItemType is 0 are ignored. For any other entry, the
            // id and name are saved before the type list closes and the messages reload with the
            // new filter.
            position = position - mTypeListView.getHeaderViewsCount();
            if (position >= 0 && mTypeListAdapter.getItemType(position) != 0 ) {
                mTypeId = mTypeListAdapter.getItemTypeId(position);
                mTypeTitle = mTypeListAdapter.getItemTypeName(position);

                SharedPreferences preferences = MmsPreferenceManager.getMmsSharedPreferences(MmsApp.getApplication());
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt("sinceremessage_select_typeid", mTypeId);
                editor.putString("sinceremessage_select_typename", mTypeTitle);
                // commit() writes synchronously, so the next onStart reads the new choice.
                editor.commit();
                refreshTitleSelection(false, mShowPopularity);
                mTypeListAdapter.notifyDataSetChanged();
                requery();
            }
        }
    };

    private OnClickListener mButtonClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch(v.getId()) {
            case R.id.sinceremessage_type_select_linear:{
                // Toggles the type list open or closed and leaves popularity as it is.
                refreshTitleSelection(mShowSelecteType ? false : true, mShowPopularity);
                break;
            }case R.id.sinceremessage_show_popularity_linear:{
                SharedPreferences preferences = MmsPreferenceManager.getMmsSharedPreferences(MmsApp.getApplication());
                SharedPreferences.Editor editor = preferences.edit();
                // The negated flag is saved first and then applied through refreshTitleSelection,
                // which also closes the type list.
                editor.putBoolean("sinceremessage_show_popularity", mShowPopularity ? false : true);
                editor.commit();
                refreshTitleSelection(false, mShowPopularity ? false : true);
                break;
            }default:
                break;
            }
        }
    };
    @Override
    public void onScroll(final AbsListView view, final int firstVisibleItem,
            final int visibleItemCount, final int totalItemCount) {
        // Example: first visible item 10 plus 8 visible items equals 18 total, so the list is at
        // its end; an empty list also counts, since 0 + 0 == 0.
        if (firstVisibleItem + visibleItemCount == totalItemCount) {
            mIsAtLastItem = true;
        } else {
            mIsAtLastItem = false;
        }

    }
    
    /**
     * Popularity loading pauses during a fling and resumes in every other state. When scrolling
     * stops, each visible row asks for its popularity, and more messages are fetched if the last
     * row is showing and no fetch is under way.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == OnScrollListener.SCROLL_STATE_FLING) {
            SincereMessagePopularityLoader.getInstance().pause();
        } else {
            SincereMessagePopularityLoader.getInstance().resume();
        }
        if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
            if (mListView != null) {
                final int firstListItemPosition = mListView.getFirstVisiblePosition();
                for (int i = 0; i < mListView.getChildCount(); i++) {
                    // Visible child i maps to adapter position first + i; past the end,
                    // getSincereMessageItem returns null, and requestPopularity ignores null.
                    SincereMessageItem item = mListAdapter.getSincereMessageItem(firstListItemPosition + i);
                    mListAdapter.requestPopularity(item);
                }
            }
            // The GONE check keeps a second fetch from starting while the downloading view is up.
            if (mDownloadingView.getVisibility() == View.GONE && mIsAtLastItem) {
                startGettingMoreMessages();
            }
        }
    }

    /**
     * Reloads the saved choices on every start, so changes made in the click handlers survive
     * leaving the screen; -1, null and false are the defaults when nothing has been saved.
     */
    @Override
    protected void onStart() {
        super.onStart();
        SharedPreferences preferences = MmsPreferenceManager.getMmsSharedPreferences(MmsApp.getApplication());
        mTypeId = preferences.getInt("sinceremessage_select_typeid", -1);
        mTypeTitle = preferences.getString("sinceremessage_select_typename", null);
        mShowPopularity = preferences.getBoolean("sinceremessage_show_popularity", false);
        mListAdapter.setShowPopularity(mShowPopularity);
        refreshTitleSelection(mShowSelecteType, mShowPopularity);
        requery();
    }

    /**
     * Pushes the current filter and popularity flag into the adapter before reloading, so the
     * background query uses them.
     */
    public void requery() {
        mListAdapter.setTypeId(mTypeId);
        mListAdapter.setShowPopularity(mShowPopularity);
        mListAdapter.requery();
    }
    
    /**
     * A running fetch is cancelled and its state is reset here, because a cancelled AsyncTask does
     * not run onPostExecute, which is what normally clears mIsGettingMessages and hides the view.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (mGettingMoreTask != null) {
            mGettingMoreTask.cancel(true);
            mGettingMoreTask = null;
            mIsGettingMessages = false;
            mDownloadingView.setVisibility(View.GONE);
        }
        SincereMessagePopularityLoader.getInstance().stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
