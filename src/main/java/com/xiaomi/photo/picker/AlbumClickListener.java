/*
 * Opens the album's detail screen when an album cell is tapped, passing the album's bucket id and
 * folder name as extras. The result comes back to the adapter's activity under request code 1003.
 */
package com.xiaomi.photo.picker;

import android.content.Intent;
import android.view.View;

class AlbumClickListener implements View.OnClickListener {

    final PhotoItem mFolder;
    final AlbumGridAdapter mAdapter;

    AlbumClickListener(AlbumGridAdapter adapter, PhotoItem item) {
        this.mAdapter = adapter;
        this.mFolder = item;
    }

    public void onClick(View v) {
        Intent intent = new Intent(mAdapter.mActivity, PhotoDetaillActivity.class);
        intent.putExtra("bucketId", mFolder.getBucketId());
        intent.putExtra("title", mFolder.getFolderName());
        mAdapter.mActivity.startActivityForResult(intent, 1003);
    }
}
