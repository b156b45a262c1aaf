/*
 * Shows the photos already selected, in a ThumbnailGridAdapter grid, without any database query.
 * initAdapter builds an in-memory cursor from ImageManager's selected items and hands it straight
 * to the adapter, so startLoading has nothing to do.
 */
package com.xiaomi.photo.picker;

import android.app.Activity;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.provider.MediaStore.Images.ImageColumns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.miui.mmslite.R;
import com.xiaomi.photo.image.ImageManager;

public class PhotoListFragment extends PhotoPickerBaseFragment {
    private SelectionListener mHost;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement SelectionListener, or this cast throws.
        mHost = (SelectionListener) activity;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    protected void startLoading() {
    }

    protected View inflateView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.photo_picker_content, null);
        return view;
    }

    protected void initAdapter() {
        ThumbnailGridAdapter adapter = new ThumbnailGridAdapter(mImageManager, mThumbLoader, getActivity(), buildMatrixCursor(), 3, false);
        adapter.setListener(mHost);
        mAdapter = adapter;
        mListView.setAdapter(mAdapter);
        mListView.setOnScrollListener(this);
    }

    private Cursor buildMatrixCursor() {
        String[] header = new String[4];
        header[0] = ImageColumns._ID;
        header[1] = ImageColumns.DATA;
        header[2] = ImageColumns.BUCKET_ID;
        header[3] = ImageColumns.BUCKET_DISPLAY_NAME;
        MatrixCursor cursor = new MatrixCursor(header);
        int i = 0;
        // Each row gets its list index as id, the item's path, -1 as bucket id and an empty folder
        // name. The cursor is a snapshot taken when the adapter is created.
        for (PhotoItem item : ImageManager.getSelectedItems()) {
            cursor.addRow(new Object[] { i, item.getFilePath(), -1, "" });
            i++;
        }
        return cursor;
    }
}
