/*
 * Process-wide holder of bookmark edit state. A lazily created single instance keeps the edit-mode
 * flag and passes checked ids to the list's checkable. setCheckable must be called before
 * isChecked or add.
 */
package com.android.mms.bookmark;

import com.android.mms.util.EditableListView.EditableListViewCheckable;

public class BookmarkEditmodeManager {
    private EditableListViewCheckable mCheckable;
    private boolean mIsEditMode;
    private static BookmarkEditmodeManager inst = null;

    private BookmarkEditmodeManager() {
    }

    public void setCheckable(EditableListViewCheckable checkable) {
        mCheckable = checkable;
    }

    public boolean isEditMode() {
        return mIsEditMode;
    }

    public void setEditMode(boolean enable) {
        mIsEditMode = enable;
    }

    /**
     * mCheckable starts as null, so this requires setCheckable to have been called first.
     */
    public boolean isChecked(long id) {
        return mCheckable.getCheckedItemInIds().contains(id);
    }

    public void add(long id) {
        mCheckable.getCheckedItemInIds().add(id);
    }

    public EditableListViewCheckable getCheckable() {
        return mCheckable;
    }

    public static BookmarkEditmodeManager get() {
        if (inst == null)
            inst = new BookmarkEditmodeManager();
        return inst;
    }
}
