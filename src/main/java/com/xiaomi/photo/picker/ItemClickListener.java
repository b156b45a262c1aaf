/*
 * Hands the tapped position, and every item read from the cursor at click time rather than at bind
 * time, to ThumbnailGridAdapter.openSurface.
 */
package com.xiaomi.photo.picker;

import android.app.Activity;
import android.database.Cursor;
import android.view.View;

final class ItemClickListener implements View.OnClickListener {
    final Activity activity;
    final Cursor cursor;
    final int mPosition;

    ItemClickListener(Activity activity, int position, Cursor cursor) {
        this.activity = activity;
        this.mPosition = position;
        this.cursor = cursor;
    }

    public void onClick(View view) {
        ThumbnailGridAdapter.openSurface(this.activity, this.mPosition, AbsPhotoAdapter.readAllItems(this.cursor));
    }
}
