/*
 * Shows the album grid: it inflates the shared picker content layout, puts an AlbumGridAdapter on
 * the inherited list view with this fragment as its scroll listener, and starts loading by asking
 * the thumbnail loader for albums.
 */
package com.xiaomi.photo.picker;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.miui.mmslite.R;

public class AllPhotosFragment extends PhotoPickerBaseFragment {

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected View inflateView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.photo_picker_content, null);
    }

    @Override
    protected void initAdapter() {
        mAdapter = new AlbumGridAdapter(mImageManager, mThumbLoader, getActivity(), null, 2);
        mListView.setAdapter(mAdapter);
        mListView.setOnScrollListener(this);
    }

    @Override
    protected void startLoading() {
        mThumbLoader.queryAlbums(2);
    }
}
