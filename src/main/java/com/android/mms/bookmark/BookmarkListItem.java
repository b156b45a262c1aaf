/*
 * Row view for the bookmark list. show takes a drawer for the message's kind from the row's own
 * cache and lets it fill the view fields declared here. Drawers look these fields up lazily from
 * the layout and its stubs. Edit mode and checked state are passed on to the current drawer.
 */
package com.android.mms.bookmark;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewStub;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.mms.audio.PlayingProgressView;
import com.android.mms.ui.MessageItem;
import com.xiaomi.mms.mx.cache.ImageManager2;

import mifx.miui.widget.EmojiTextView;

public class BookmarkListItem extends LinearLayout {
    /**
     * Package-private so drawers in this package can set and read them directly; each stays null
     * until a drawer looks it up.
     */
    ViewStub mSmsStub;
    ViewStub mMmsStub;
    TextView mNameTextView;
    TextView mDateTextView;
    ImageView mSlotImageView;
    View mAttachmentPreview;
    ImageView mAttachmentView;
    ImageManager2 mImageWorker;

    ViewStub mAudioStub;
    View mContent;
    ImageView mPlayingView;
    PlayingProgressView mProgressView;
    TextView mAudioTextView;
    
    /* edit mode */
    CheckBox mEditCheckBox;

    EmojiTextView mContentTextView;
    EmojiTextView mContentMmsTextView;
    
    /**
     * Each row has its own cache, so drawers and their inflated stubs are never shared between
     * rows.
     */
    private BookmarkDrawerCache mDrawerCache = new BookmarkDrawerCache();
    private MessageItem mMsgItem;

    private BookmarkAbstractDrawer mViewDrawer;

    public BookmarkListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void show(MessageItem item) {
        mMsgItem = item;
        mViewDrawer = mDrawerCache.create(this, item);
        // show must run before rebind, enterEditMode or setChecked, because those use mViewDrawer.
        mViewDrawer.show();
    }

    public void rebind(MessageItem item) {
        mMsgItem = item;
        // The previous drawer resets its views before the new message picks a drawer, so a row
        // that held audio hides its audio block.
        mViewDrawer.reset();
        show(item);
    }

    public MessageItem getMsgItem() {
        return mMsgItem;
    }

    public void enterEditMode() {
        mViewDrawer.enterEditMode();
    }
    
    public void setChecked() {
        mViewDrawer.setChecked();
    }

    public void setImageWorker(ImageManager2 worker) {
        mImageWorker = worker;
    }
}
