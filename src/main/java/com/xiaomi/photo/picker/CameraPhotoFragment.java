/*
 * Shows the device's photos in a three-column grid. Its list header holds a live camera preview
 * and the first two photos. After the base fragment builds its helpers, initAdapter adds the
 * header and an adapter without a cursor, and startLoading asks the query helper for images. When
 * a token-1 query completes, onCursorLoaded fills the two header cells, and the cursor then goes
 * to the adapter. onResume rebuilds the preview and rebinds the header from the adapter's current
 * cursor; onPause clears the preview.
 */
package com.xiaomi.photo.picker;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.miui.mmslite.R;
import com.xiaomi.mms.app.cache.DisplayConfig;
import com.xiaomi.mms.providers.TempFileProvider;
import com.xiaomi.photo.image.CameraPreview;

public class CameraPhotoFragment extends PhotoPickerBaseFragment {
    private SelectionListener mHost;
    private View mHeaderView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement SelectionListener; any other host fails here with a
        // ClassCastException.
        mHost = (SelectionListener) activity;
    }

    @Override
    protected void initAdapter() {
        // Starts without a cursor; the loaded one arrives later through changeCursor.
        ThumbnailGridAdapter adapter = new ThumbnailGridAdapter(mImageManager, mThumbLoader, getActivity(), null, 3, true);
        adapter.setListener(mHost);
        this.mAdapter = adapter;
        mHeaderView = LayoutInflater.from(getActivity()).inflate(R.layout.photo_show_view, null);
        // The header is added before the adapter is set, the order that older ListView releases
        // require.
        mListView.addHeaderView(mHeaderView);
        mListView.setAdapter(mAdapter);
        mListView.setOnScrollListener(this);
    }

    protected void onCursorLoaded(Cursor cursor) {
        View firstStub = mHeaderView.findViewById(R.id.photo_item_list_stub_s);
        View secondStub = this.mHeaderView.findViewById(R.id.photo_item_list_stub_t);
        int size = ThumbnailGridAdapter.computeItemSize(DisplayConfig.getDisplayMetrics2());

        int savePos;
        // Both header cells are sized and hidden first, so they keep their space in the layout
        // even when the cursor has no rows.
        bindItemSize(secondStub, size);
        secondStub.setVisibility(View.INVISIBLE);

        bindItemSize(firstStub, size);
        firstStub.setVisibility(View.INVISIBLE);
        if (cursor != null && cursor.getCount() > 0) {
            // The cursor is the same one the adapter uses, so its position is saved here and
            // restored after the header cells are bound.
            savePos = cursor.getPosition();
            if (cursor.moveToFirst()) {
                bindItem(firstStub, cursor, 0, size);
            }

            // With a single row, the second cell stays sized but invisible.
            if (cursor.moveToNext()) {
                bindItem(secondStub, cursor, 1, size);
            } else {
                bindItemSize(secondStub, size);
                secondStub.setVisibility(View.INVISIBLE);
            }

            cursor.moveToPosition(savePos);
        }
    }

    protected void bindItemSize(View view, int itemSize) {
        ImageView mask = (ImageView) view.findViewById(R.id.mask);
        ImageView imageView = (ImageView) view.findViewById(R.id.thumb);
        ThumbnailGridAdapter.resizeViews(mask, imageView, itemSize);
    }

    /**
     * id is the cell's row index (0 or 1), passed on to ThumbnailGridAdapter.bindItem together
     * with the cursor and the host listener.
     */
    protected void bindItem(View itemView, Cursor cursor, int id, int size) {
        itemView.setVisibility(View.VISIBLE);
        ImageView mask = (ImageView) itemView.findViewById(R.id.mask);
        ImageView imageView = (ImageView) itemView.findViewById(R.id.thumb);
        CheckBox mCheckBox = (CheckBox) itemView.findViewById(R.id.select_checkbox);

        bindItemSize(itemView, size);

        PhotoItem item = PhotoItem.fromCursor(cursor);
        ThumbnailGridAdapter.bindItem(getActivity(), mCheckBox, mask, imageView, mImageManager, item, id, cursor, mHost);
    }

    protected View inflateView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.photo_picker_content, null);
        return view;
    }

    @Override
    protected void startLoading() {
        mThumbLoader.queryImages(1);
    }

    protected void showCameraPreview() {
        int size = ThumbnailGridAdapter.computeItemSize(DisplayConfig.getDisplayMetrics2());
        Activity activity = getActivity();

        FrameLayout container = (FrameLayout) this.mHeaderView.findViewById(R.id.preview_containerId);
        // Old preview views are removed first, so repeated resumes do not stack previews.
        container.removeAllViews();
        View cameraPreview = LayoutInflater.from(activity).inflate(R.layout.camera_show_view, null);
        // The preview gets the same square side as a grid cell, computed from the display metrics.
        container.addView(cameraPreview, new ViewGroup.LayoutParams(size, size));
        container.setOnClickListener(new HostClickListener(this, activity));
        container.requestLayout();
    }

    protected void clearCameraPreview() {
        CameraPreview mCameraView = (CameraPreview) this.mHeaderView.findViewById(R.id.cameraId);
        // A null result is skipped, because the preview view exists only after the preview layout
        // has been inflated.
        if (mCameraView != null) {
            mCameraView.clear();
        }
    }

    /**
     * The camera writes the full image to the temporary file URI given as the output extra, and
     * the result returns under request code 1001.
     */
    public static void startCapture(Activity host) {
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        intent.putExtra("output", TempFileProvider.TEMP_IMAGE_URI);
        host.startActivityForResult(intent, 1001);
    }

    @Override
    public void onResume() {
        super.onResume();
        showCameraPreview();
        if (this.mAdapter != null) {
            onCursorLoaded(this.mAdapter.getCursor());
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        clearCameraPreview();
    }
}
