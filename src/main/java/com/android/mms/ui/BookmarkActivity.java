/*
 * Shows bookmarked messages, which are locked ones, in an editable list and lets the user open,
 * forward or unlock them. A tap routes to the message inside its conversation. A long press
 * records the pressed position and row, then shows a centered popup over a dimming layer whose
 * buttons forward, unlock or enter multi-select edit mode. ModeCallback drives that mode through
 * the shared BookmarkEditmodeManager and seeds the selection with the long-pressed row, so edit
 * mode must follow a long press. Row image loading follows the activity lifecycle and is paused
 * during flings.
 */
package com.android.mms.ui;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import ixtavex.android.app.ActionBarActivity;

import com.android.mms.audio.AudioHelper;
import com.android.mms.bookmark.BookmarkEditmodeManager;
import com.android.mms.bookmark.BookmarkListItem;
import com.android.mms.util.EditableListView;
import com.miui.mmslite.R;
import com.xiaomi.mms.mx.cache.ImageCacheRegistry;
import com.xiaomi.mms.mx.cache.ImageManager2;

import java.util.ArrayList;
import java.util.List;

import mifx.miui.v5.view.EditActionMode;

public class BookmarkActivity extends ActionBarActivity {

    /**
     * Root layout, used as the parent anchor when the popup is shown.
     */
    ViewGroup mRoot;
    BookmarkListAdapter mListAdapter;
    private TextView mEmptyView;
    EditableListView mListView;
    PopupWindow mPopupWindow;
    /**
     * Set by each long press and read later by the popup buttons and ModeCallback; both keep the
     * values of the most recent long press.
     */
    int mLongClickPosition;
    BookmarkListItem mLongClickItem;
    /**
     * Shared edit-mode state. ModeCallback stores the list's checkable in it, adds the seeded key,
     * and switches edit mode on and off.
     */
    BookmarkEditmodeManager mEditManager = BookmarkEditmodeManager.get();
    /**
     * Created in onCreate and shared with the adapter; resumed in onResume, paused in onStop and
     * stopped in onDestroy.
     */
    ImageManager2 mImageWorker;

    private View mBackView;
    /**
     * Dimming layer behind the popup, inflated on first use by getPopupBkgLayer.
     */
    private ViewStub mDismissLayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.bookmark);
        // The image cache must exist before initViews, which hands it to the adapter.
        mImageWorker = ImageCacheRegistry.createCommonImageCache();
        initViews();
    }

    private void initViews() {
        mRoot = (ViewGroup)findViewById(R.id.bookmark_root);
        mBackView = findViewById(R.id.back);
        mBackView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mEmptyView = (TextView) findViewById(R.id.empty);
        mEmptyView.setText(R.string.bookmark_empty);
        mListView = (EditableListView) findViewById(R.id.bookmark_list);
        mListAdapter = new BookmarkListAdapter(this);
        mListAdapter.setImageWorker(mImageWorker);
        mListView.setAdapter(mListAdapter);
        mListView.setEditModeListener(new ModeCallback(this), false);
        mListView.setOnItemClickListener(mItemClickListener);
        mListView.setOnItemLongClickListener(mLongClickListener);
        mListView.setOnScrollListener(mScrollListener);
        mListView.setEmptyView(mEmptyView);
    }

    @Override
    public void onStart() {
        // The bookmarks are reloaded on every start, not only on create, before the superclass
        // start runs.
        mListAdapter.load();
        super.onStart();
    }

    @Override
    public void onResume() {
        mImageWorker.resume();
        super.onResume();
    }

    @Override
    protected void onStop() {
        mImageWorker.pause();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        mImageWorker.stop();
        super.onDestroy();
    }

    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Rows are BookmarkListItem views, so the clicked view itself carries its message.
            BookmarkListItem listView = (BookmarkListItem) view;
            MessageItem msgItem = listView.getMsgItem();
            viewOrigin(msgItem);
        }
    };

    PopupWindow.OnDismissListener mDismissListener = new PopupWindow.OnDismissListener() {

        @Override
        public void onDismiss() {
            // Hides the dimming layer however the popup closes, including by a touch outside it.
            getPopupBkgLayer().setVisibility(View.GONE);
        }
    };

    View.OnClickListener mCancelBookmarkListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Unlocks only the long-pressed message, then closes the popup.
            unlock();
            mPopupWindow.dismiss();
        }
    };

    View.OnClickListener mForwardListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            forward(mLongClickItem.getMsgItem());
            mPopupWindow.dismiss();
        }
    };

    View.OnClickListener mMoreListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The popup is dismissed first, then edit mode starts at the long-pressed position.
            // ModeCallback.onCreateActionMode reads mLongClickItem to seed the selection.
            mPopupWindow.dismiss();
            mListView.enterEditMode(mLongClickPosition);
        }
    };

    private AdapterView.OnItemLongClickListener mLongClickListener = new AdapterView.OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            mLongClickPosition = position;
            mLongClickItem = (BookmarkListItem) view;
            View popup = View.inflate(BookmarkActivity.this, R.layout.bookmark_popup, null);
            // A new popup window is built on every long press, with the inflated layout as its
            // content.
            mPopupWindow = new PopupWindow(popup);
            mPopupWindow.setFocusable(true);
            mPopupWindow.setOutsideTouchable(true);
            // A transparent background is set together with focus and outside touch so that
            // touches outside the popup can dismiss it.
            ColorDrawable dw = new ColorDrawable(getResources().getColor(android.R.color.transparent));
            mPopupWindow.setBackgroundDrawable(dw);
            mPopupWindow.setOnDismissListener(mDismissListener);
            getPopupBkgLayer().setVisibility(View.VISIBLE);
            popup.findViewById(R.id.forward).setOnClickListener(mForwardListener);
            popup.findViewById(R.id.unlock).setOnClickListener(mCancelBookmarkListener);
            popup.findViewById(R.id.more).setOnClickListener(mMoreListener);

            // The forward button is hidden when canForward rejects the message, which leaves only
            // unlock and more.
            if (!canForward(mLongClickItem.getMsgItem())) {
                popup.findViewById(R.id.forward).setVisibility(View.GONE);
            }
            // measure(0, 0) passes unspecified size specs, so the popup reports its natural size,
            // which then sizes the window.
            popup.measure(0, 0);
            mPopupWindow.setHeight(popup.getMeasuredHeight());
            mPopupWindow.setWidth(popup.getMeasuredWidth());
            mPopupWindow.showAtLocation(mRoot, Gravity.CENTER, 0, 0);

            // Returning true consumes the long press, so no item click follows it.
            return true;
        }
    };

    private AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Image loading is paused only while the list flings and resumes on idle or touch
            // scrolling.
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                mImageWorker.pause();
            } else {
                mImageWorker.resume();
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    };

    /**
     * Edit-mode callback for the list. It inflates the bookmark menu, tracks the checked rows and
     * keeps the menu items and title in step with them.
     */
    static class ModeCallback implements EditableListView.EditModeListener {

        private EditableListView.EditableListViewCheckable mCheckable;
        final BookmarkActivity activity;
        private EditActionMode mEditActionMode;
        private Menu mRootMenu;

        ModeCallback(BookmarkActivity a) {
            activity = a;
        }

        /**
         * Precondition: a long press must already have set mLongClickItem. Its message is added to
         * the selection under the key built from its type and id, and the menu is updated before
         * edit mode is flagged on.
         */
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mRootMenu = menu;
            activity.getMenuInflater().inflate(R.menu.bookmark_menu, menu);
            mCheckable = activity.mListView.getEditableListViewCheckable();
            activity.mEditManager.setCheckable(mCheckable);
            mEditActionMode = (EditActionMode) mode;
            MessageItem longClicked = activity.mLongClickItem.getMsgItem();
            activity.mEditManager.add(BookmarkListAdapter.getKey(longClicked.getType(), longClicked.getMsgId()));
            updateMenu();
            activity.mEditManager.setEditMode(true);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returns false, so nothing in the menu is changed when the mode is prepared.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                // button1 ends the mode. button2 toggles between checking every row and checking
                // none.
                case android.R.id.button1:
                    mode.finish();
                    break;
                case android.R.id.button2:
                    if (mCheckable.isAllChecked())
                        mCheckable.checkNothing();
                    else
                        mCheckable.checkAll();
                    break;
                // Forward is enabled only when exactly one row is checked (see updateMenu), so
                // get(0) is that row's message.
                case R.id.action_forward_message:
                    activity.forward((MessageItem) activity.mListAdapter.getCheckedItems(
                            activity.mEditManager.getCheckable().getCheckedItemInPositions()).get(0));
                    mode.finish();
                    break;
                case R.id.action_unlock_message:
                    activity.batchUnlock();
                    mode.finish();
                    break;
                default:
                    break;
            }
            // Returns false for every item, including the ones it handles.
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Turns the shared edit-mode flag off however the mode ends.
            activity.mEditManager.setEditMode(false);
        }

        @Override
        public void onCheckStateChanged(EditableListView.EditableListViewCheckable checkable) {
            updateMenu();
        }

        @Override
        public void onVisibleViewCheckStateChanged(View view, boolean checked) {
            ((BookmarkListItem)view).setChecked();
        }

        /**
         * Recomputes menu state from the checked count. With 0 checked, both actions are disabled
         * and the empty title is shown. With 2 or more, forward is disabled and unlock is enabled.
         * With exactly 1, forward follows canForward for that message. For a count of 3 the plural
         * title is chosen and formatted with 3.
         */
        private void updateMenu(){
            int checkedCount = mCheckable.count();
            String title = null;
            if (checkedCount == 0) {
                title = activity.getString(R.string.v5_edit_mode_title_empty);
                mRootMenu.findItem(R.id.action_forward_message).setEnabled(false);
                mRootMenu.findItem(R.id.action_unlock_message).setEnabled(false);
            } else {
                if (checkedCount > 1) {
                    mRootMenu.findItem(R.id.action_forward_message).setEnabled(false);
                } else {
                    MessageItem item = (MessageItem) activity.mListAdapter.getCheckedItems(mCheckable
                            .getCheckedItemInPositions()).get(0);
                    if (!canForward(item))
                        mRootMenu.findItem(R.id.action_forward_message).setEnabled(false);
                    else
                        mRootMenu.findItem(R.id.action_forward_message).setEnabled(true);

                }
                mRootMenu.findItem(R.id.action_unlock_message).setEnabled(true);
                title = activity.getResources().getQuantityString(R.plurals.v5_edit_mode_title,
                        checkedCount,
                        checkedCount);
            }

            mEditActionMode.setTitle(title);
            // The select-all button's label reflects the current state: deselect all when every
            // row is checked, otherwise select all.
            if (mCheckable.isAllChecked()) {
                mEditActionMode.setButton(android.R.id.button2, R.string.v5_deselect_all);
            } else {
                mEditActionMode.setButton(android.R.id.button2, R.string.v5_select_all);
            }
        }
    }

    final void viewOrigin(MessageItem msgItem) {
        Intent intent = ComposeMessageRouterActivity.createIntent(this, msgItem.getThreadId());
        Uri.Builder builder = new Uri.Builder().scheme("sms");
        // Stays 0 when the item is neither SMS nor MMS.
        long msgId = 0;
        if (msgItem.isSms()) {
            msgId = msgItem.getMsgId();
        } else if (msgItem.isMms()) {
            msgId = -msgItem.getMsgId();
        }
        builder.appendPath("conversation").appendQueryParameter("select_id", String.valueOf(msgId));
        intent.setData(builder.build());
        ComposeMessageRouterActivity.route(this, intent);
    }

    /**
     * Inflates the stub on first call only. The stub is returned afterwards, and its setVisibility
     * reaches the inflated layer once it has been inflated.
     */
    protected View getPopupBkgLayer() {
        if (mDismissLayer == null) {
            mDismissLayer = (ViewStub) findViewById(R.id.dismiss_focus_layer);
            mDismissLayer.inflate();
        }
        return mDismissLayer;
    }

    /** Forwarding needs downloaded content, and audio items cannot be forwarded. */
    static boolean canForward(MessageItem item) {
        return item.isDownloaded() && !AudioHelper.isAudioItem(item);
    }

    /**
     * Wraps the single message in a list for MessageUtils.forwardMessage.
     */
    final void forward(MessageItem item) {
        List<MessageItem> list = new ArrayList<MessageItem>();
        list.add(item);
        MessageUtils.forwardMessage(this, list, false);
    }

    /**
     * Unlocks the long-pressed message by passing false as the lock state to batchLockMessages.
     */
    final void unlock() {
        List<MessageItem> list = new ArrayList<MessageItem>();
        list.add(mLongClickItem.getMsgItem());
        MessageUtils.batchLockMessages(this, list, false);
    }

    /**
     * Unlocks every checked message, mapped from the checked positions through the adapter, in one
     * call.
     */
    final void batchUnlock() {
        MessageUtils.batchLockMessages(this, mListAdapter.getCheckedItems(mEditManager.getCheckable()
                .getCheckedItemInPositions()), false);
    }

}
