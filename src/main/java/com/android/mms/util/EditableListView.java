package com.android.mms.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.HashSet;

/**
 * A list with an edit mode: entering it starts an action mode that the EditModeListener runs;
 * in it a tap checks or unchecks an item, and the listener hears of every change, for the whole
 * list and for each item view on screen. Leaving the action mode leaves the edit mode and
 * unchecks everything. Positions are those of the adapter, headers left out.
 */
public class EditableListView extends ListView {
    public interface EditModeListener extends ActionMode.Callback {
        void onCheckStateChanged(EditableListViewCheckable checkable);

        void onVisibleViewCheckStateChanged(View view, boolean checked);
    }

    /** An adapter that gives the ids of its items for the edit mode itself. */
    public interface EditableListIdMapper {
        long mapPositionToId(int position);
    }

    /** The checked items, by adapter position and by id. */
    public class EditableListViewCheckable {
        final HashSet<Integer> mPositions = new HashSet<Integer>();
        final HashSet<Long> mIds = new HashSet<Long>();

        public int count() {
            return mPositions.size();
        }

        public boolean isAllChecked() {
            return count() > 0 && count() == itemCount();
        }

        public void checkAll() {
            for (int position = 0; position < itemCount(); position++) {
                mPositions.add(position);
                mIds.add(idAt(position));
            }
            onCheckStateChanged();
        }

        public void checkNothing() {
            mPositions.clear();
            mIds.clear();
            onCheckStateChanged();
        }

        /** A copy: the edit mode clears its own sets when it ends. */
        public HashSet<Integer> getCheckedItemInPositions() {
            return new HashSet<Integer>(mPositions);
        }

        public HashSet<Long> getCheckedItemInIds() {
            return new HashSet<Long>(mIds);
        }
    }

    private final EditableListViewCheckable mCheckable = new EditableListViewCheckable();
    private EditModeListener mEditModeListener;
    private ActionMode mActionMode;

    public EditableListView(Context context) {
        super(context);
    }

    public EditableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setEditModeListener(EditModeListener listener) {
        setEditModeListener(listener, true);
    }

    /** With enterOnLongClick, a long click on an item enters the edit mode with it checked. */
    public void setEditModeListener(EditModeListener listener, boolean enterOnLongClick) {
        mEditModeListener = listener;
        if (enterOnLongClick) {
            setOnItemLongClickListener(new OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    enterEditMode(position);
                    return true;
                }
            });
        }
    }

    public EditableListViewCheckable getEditableListViewCheckable() {
        return mCheckable;
    }

    public void enterEditMode() {
        enterEditMode(-1);
    }

    /** Enters the edit mode, checking the item at the list position, if any. */
    public void enterEditMode(int position) {
        if (mActionMode != null || mEditModeListener == null) {
            return;
        }
        mActionMode = startActionMode(new EditModeCallback());
        if (mActionMode != null && position >= getHeaderViewsCount()) {
            toggle(position - getHeaderViewsCount());
        }
    }

    public void exitEditMode() {
        if (mActionMode != null) {
            mActionMode.finish();
        }
    }

    @Override
    public boolean performItemClick(View view, int position, long id) {
        if (mActionMode != null && position >= getHeaderViewsCount()) {
            toggle(position - getHeaderViewsCount());
            return true;
        }
        return super.performItemClick(view, position, id);
    }

    private void toggle(int position) {
        if (!mCheckable.mPositions.remove(position)) {
            mCheckable.mPositions.add(position);
            mCheckable.mIds.add(idAt(position));
        } else {
            mCheckable.mIds.remove(idAt(position));
        }
        onCheckStateChanged();
    }

    private int itemCount() {
        ListAdapter adapter = getAdapter();
        return adapter == null ? 0 : adapter.getCount() - getHeaderViewsCount() - getFooterViewsCount();
    }

    private long idAt(int position) {
        ListAdapter adapter = getAdapter();
        if (adapter instanceof android.widget.WrapperListAdapter) {
            adapter = ((android.widget.WrapperListAdapter) adapter).getWrappedAdapter();
        }
        return adapter instanceof EditableListIdMapper ? ((EditableListIdMapper) adapter).mapPositionToId(position)
                : adapter.getItemId(position);
    }

    void onCheckStateChanged() {
        if (mEditModeListener == null) {
            return;
        }
        mEditModeListener.onCheckStateChanged(mCheckable);
        for (int i = 0; i < getChildCount(); i++) {
            int position = getFirstVisiblePosition() + i - getHeaderViewsCount();
            if (position >= 0 && position < itemCount()) {
                mEditModeListener.onVisibleViewCheckStateChanged(getChildAt(i), mCheckable.mPositions.contains(position));
            }
        }
    }

    private class EditModeCallback implements ActionMode.Callback {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            return mEditModeListener.onCreateActionMode(mode, menu);
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return mEditModeListener.onPrepareActionMode(mode, menu);
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            return mEditModeListener.onActionItemClicked(mode, item);
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            mActionMode = null;
            mCheckable.mPositions.clear();
            mCheckable.mIds.clear();
            mEditModeListener.onDestroyActionMode(mode);
            invalidateViews();
        }
    }
}
