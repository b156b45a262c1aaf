/*
 * Feeds a gallery of full-size image views from an ImageViewDataAdapter, passing the item count,
 * default selection, current position and async loading straight through to that data adapter.
 * Each view it hands out is recorded weakly in the activity's mViewSet and then filled by the
 * activity's bindView. When the data adapter reports a dataset change, the activity reacts first,
 * finishing or reselecting, and only then are the gallery's observers notified.
 */
package com.android.mms.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.xiaomi.channel.common.controls.ImageViewer.ImageDatasetChangeListener;
import com.xiaomi.channel.common.controls.ImageViewer.ImageViewData;
import com.xiaomi.channel.common.controls.ImageViewer.ImageViewDataAdapter;
import com.xiaomi.channel.common.controls.ImageViewer.ViewerImageView;

import java.lang.ref.WeakReference;

/**
 * Adapts ImageViewDataAdapter to the gallery; each item is a ViewerImageView that the activity
 * binds.
 */
class FullImageAdapter extends BaseAdapter{

    private final Context mContext;
    private ImageViewDataAdapter mDataAdapter;
    private final ImageViewActivity activity;

    public FullImageAdapter(final ImageViewActivity activity, Context mContext, ImageViewDataAdapter dataAdapter) {
        super();
        this.activity = activity;
        this.mContext = mContext;
        this.mDataAdapter = dataAdapter;
        // The callback holds this adapter and the activity for as long as the data adapter keeps
        // the listener.
        mDataAdapter.setImageDatasetChangeListener(new ImageDatasetChangeListener() {
            
            public void onImageDatasetChanged() {
                activity.onDatasetChange();
                
                FullImageAdapter.this.notifyDataSetChanged();
            }
        });
    }

    public int getCount() {
        return mDataAdapter.getCount();
    }

    public Object getItem(int position) {
        // Returns null for every position; item data is read through getData in getView instead.
        return null;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is assumed to be a ViewerImageView.
        final View view = convertView == null ? new ViewerImageView(mContext)
                                              : convertView;
        final ImageViewData data = mDataAdapter.getData(position);
        final ViewerImageView imageView = (ViewerImageView)view;
        // Each call adds a fresh weak reference, and WeakReference compares by identity, so a
        // recycled view can be entered several times; onDestroy walks every entry to detach
        // drawables.
        activity.mViewSet.add(new WeakReference<ViewerImageView>(imageView));
        
        activity.bindView(imageView, data);
        
        return imageView;
    }
    
    public int getDefaultSelection(){
        return mDataAdapter.getDefaultSelection();
    }

    public void setCurrentPosition(int pos){
        mDataAdapter.setCurrentPosition(pos);
    }

    /**
     * The async load is requested only when the data adapter reports that it needs one.
     */
    public void loadDataAsync() {
        if (mDataAdapter.needAsyncLoading()) {
            mDataAdapter.loadDataAysnc();
        }
    }
}
