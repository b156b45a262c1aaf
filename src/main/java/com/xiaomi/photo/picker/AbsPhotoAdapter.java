/*
 * A cursor adapter base that lays photos out in grid rows, where each list row shows mItemCount
 * cells. bindView turns the row's position into a run of cursor positions, has the subclass read
 * the item at each position and bind it to the matching cell, and then clears and hides the cells
 * left over once the cursor runs out. Subclasses supply the cell lookup, the slot-to-position
 * mapping, binding, clearing and item reading. readAllItems copies every row of a cursor into
 * PhotoItems.
 */
package com.xiaomi.photo.picker;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.CursorAdapter;

import com.xiaomi.mms.app.cache.DisplayConfig;
import com.xiaomi.photo.image.ImageManager;
import com.xiaomi.photo.image.ImageQueryHelper;

import java.util.ArrayList;

public abstract class AbsPhotoAdapter extends CursorAdapter {
    protected int mColumnCount;
    protected final DisplayMetrics mDisplayMetrics = DisplayConfig.getDisplayMetrics2();
    protected int mItemCount;
    protected ImageManager mImageManager;
    protected ImageQueryHelper mImageCallback;
    protected boolean mHasLeadingPadding;
    protected Activity mActivity;

    enum POSITION {
        LEFT, MIDDLE, RIGHT, NONE
    }

    public AbsPhotoAdapter(ImageManager manager, ImageQueryHelper imageQueryHelper, Activity activity, Cursor c,
            int itemCount, boolean hasLeadingPadding) {
        super(activity, c);
        mImageManager = manager;
        mImageCallback = imageQueryHelper;
        mItemCount = itemCount;
        mHasLeadingPadding = hasLeadingPadding;
        mActivity = activity;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        int rowId = cursor.getPosition();

        int i = 0;
        for (i = 0; i < mItemCount; i++) {
            // Cell i of row r reads cursor row r * mItemCount + i. For example, with 3 cells per
            // row, row 2 reads rows 6, 7 and 8, or rows 8, 9 and 10 when leading padding is on.
            // This moves the adapter's own cursor away from the row position it was given.
            int cursorIndex = rowId * mItemCount + i;
            if (mHasLeadingPadding) {
                // Skip the two leading rows.
                cursorIndex += 2;
            }
            if (!cursor.moveToPosition(cursorIndex)) {
                // Breaking here leaves i at the first slot that has no item, so the loop below
                // hides the slots from that one to the end.
                break;
            }
            PhotoItem item = readItem(cursor);
            if (item == null) {
                continue;
            }
            // getCellPosition is given a 1-based slot number, not the 0-based loop index.
            View child = getCellView(view, getCellPosition(i + 1));
            bindCell(child, item, cursorIndex);
        }
        // Hide the cells that have no item.
        for (; i < mItemCount; i++) {
            View child = getCellView(view, getCellPosition(i + 1));
            clearCell(child);
            child.setVisibility(View.INVISIBLE);
        }

    }

    protected abstract View getCellView(View view, POSITION position);

    protected abstract void bindCell(View child, PhotoItem item, int cursorIndex);

    protected abstract POSITION getCellPosition(int i);

    protected abstract void clearCell(View child);

    protected abstract PhotoItem readItem(Cursor cursor);

    /**
     * Returns an empty list for a null cursor. Otherwise it walks from the first row to the last
     * and then moves the cursor back to the position it had on entry, so the caller's place is
     * kept.
     */
    protected static ArrayList<PhotoItem> readAllItems(Cursor cursor) {
        ArrayList<PhotoItem> items = new ArrayList<PhotoItem>();
        if (cursor != null) {
            int cursorPos = cursor.getPosition();
            if (cursor.moveToFirst()) {
                do {
                    items.add(PhotoItem.fromCursor(cursor));
                } while (cursor.moveToNext());
            }
            cursor.moveToPosition(cursorPos);
        }
        return items;
    }
}
