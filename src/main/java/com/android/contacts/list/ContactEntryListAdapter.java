package com.android.contacts.list;

import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * A list over one cursor of contact entries. Subclasses say what to query and how a row looks.
 */
public abstract class ContactEntryListAdapter extends BaseAdapter {
    protected final Context mContext;
    private Cursor mCursor;
    private boolean mSectionHeaderDisplayEnabled;
    private boolean mDisplayPhotos;
    private boolean mQuickContactEnabled;

    public ContactEntryListAdapter(Context context) {
        mContext = context;
    }

    /** Points the loader at the rows to list, all of them or those matching the query. */
    public abstract void configureLoader(CursorLoader loader, String queryString, int directorySearchMode);

    protected abstract View newView(Context context, int partition, Cursor cursor, int position, ViewGroup parent);

    protected abstract void bindView(View view, int partition, Cursor cursor, int position);

    public void changeCursor(Cursor cursor) {
        if (mCursor != null && mCursor != cursor) {
            mCursor.close();
        }
        mCursor = cursor;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mCursor == null ? 0 : mCursor.getCount();
    }

    @Override
    public Object getItem(int position) {
        return mCursor != null && mCursor.moveToPosition(position) ? mCursor : null;
    }

    @Override
    public long getItemId(int position) {
        return mCursor != null && mCursor.moveToPosition(position) ? mCursor.getLong(0) : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Cursor cursor = (Cursor) getItem(position);
        View view = convertView != null ? convertView : newView(mContext, 0, cursor, position, parent);
        bindView(view, 0, cursor, position);
        return view;
    }

    /** Section headers are drawn inside the rows, so none takes a list position. */
    public int getPinnedHeaderCount() {
        return 0;
    }

    public boolean isSectionHeaderDisplayEnabled() {
        return mSectionHeaderDisplayEnabled;
    }

    public void setSectionHeaderDisplayEnabled(boolean flag) {
        mSectionHeaderDisplayEnabled = flag;
    }

    public boolean shouldDisplayPhotos() {
        return mDisplayPhotos;
    }

    public void setDisplayPhotos(boolean flag) {
        mDisplayPhotos = flag;
    }

    public boolean isQuickContactEnabled() {
        return mQuickContactEnabled;
    }

    public void setQuickContactEnabled(boolean flag) {
        mQuickContactEnabled = flag;
    }
}
