/*
 * Supplies one ViewerImageView per photo from the PhotoSurfaceActivity's list of items, leaving
 * image loading to the activity.
 */
package com.xiaomi.photo.picker;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.xiaomi.channel.common.controls.ImageViewer.ViewerImageView;

import java.lang.ref.WeakReference;
import java.util.List;

class PhotoSurfaceAdapter extends BaseAdapter {
    final PhotoSurfaceActivity activity;
    private final Context mContext;
    private List<PhotoItem> mItems;

    public PhotoSurfaceAdapter(PhotoSurfaceActivity activity, Context context, List items) {
        super();
        this.activity = activity;
        this.mContext = context;
        this.mItems = items;
    }

    public int getCount() {
        // A null list counts as empty, but getItem and getView index the list directly.
        return this.mItems != null?this.mItems.size():0;
    }

    public PhotoItem getItem(int position) {
        return this.mItems.get(position);
    }

    public long getItemId(int position) {
        return (long)position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        Object itemView = convertView;
        // A recycled view is reused; otherwise a new ViewerImageView is created.
        if(convertView == null) {
            itemView = new ViewerImageView(this.mContext);
        }

        String filePath = this.mItems.get(position).getFilePath();
        ViewerImageView viewerView = (ViewerImageView)itemView;
        // Each call registers the view in the activity's mViewSet through a weak reference, reused
        // views included, so the set does not keep views alive.
        this.activity.mViewSet.add(new WeakReference(viewerView));
        this.activity.loadImage(viewerView, filePath, position);
        return (View)itemView;
    }
}
