/*
 * Base for the per-kind renderers of a bookmark row. init binds the row views and the message, and
 * show runs initViews before showImpl, so subclasses look up their views before filling them.
 */
package com.android.mms.bookmark;

import com.android.mms.ui.MessageItem;

public abstract class BookmarkAbstractDrawer {
    protected BookmarkListItem mViews;
    protected MessageItem mMessageItem;

    public void init(BookmarkListItem views, MessageItem item) {
        mViews = views;
        mMessageItem = item;
    }

    public void show() {
        initViews();
        showImpl();
    }

    protected abstract void initViews();

    protected abstract void reset();

    protected abstract void showImpl();

    /**
     * Turns newlines into spaces, then collapses runs of spaces into one; for example, "a\n\n b"
     * becomes "a b".
     */
    protected String filterEnterToSpace(String content) {
        return content.replace('\n', ' ').replaceAll(" +", " ");
    }

    public abstract void enterEditMode();

    public abstract void setChecked();
}
