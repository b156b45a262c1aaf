/*
 * Common base for the picker's list fragments. onCreateView lets the subclass inflate its layout
 * and finds the standard list. onActivityCreated then builds the query handler, the thumbnail
 * query helper and the image manager before calling initAdapter and startLoading. Query results
 * come back through PhotoQueryHandler into onCursorLoaded and changeCursor, and image loading
 * pauses while the list flings.
 */
package com.xiaomi.photo.picker;

import android.app.ListFragment;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CursorAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.xiaomi.photo.image.ImageManager;
import com.xiaomi.photo.image.ImageQueryHelper;

public abstract class PhotoPickerBaseFragment extends ListFragment implements AbsListView.OnScrollListener, PickerModeCallback {

    protected CursorAdapter mAdapter;
    protected ListView mListView;

    protected FrameLayout mContainer = null;

    protected ImageManager mImageManager = null;
    protected ImageQueryHelper mThumbLoader;
    protected PhotoQueryHandler mQueryHandler = null;

    protected View mContentView;

    @Override
    public void onPause() {
        super.onPause();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContentView = inflateView(inflater, container);
        // The subclass layout must contain a ListView with the android.R.id.list id.
        mListView = (ListView) mContentView.findViewById(android.R.id.list);
        return mContentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // mAdapter stays null until onActivityCreated has run initAdapter.
        if (null != mAdapter) {
            mAdapter.notifyDataSetChanged();
        }
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mQueryHandler = new PhotoQueryHandler(this, getActivity().getContentResolver());
        mThumbLoader = new ImageQueryHelper(mQueryHandler);
        mImageManager = new ImageManager(ImageManager.MEM_CONFIG.THUMBNAIL);
        // initAdapter runs only after the helpers exist, because subclasses pass mImageManager and
        // mThumbLoader to their adapters.
        initAdapter();
        startLoading();
    }

    protected void changeCursor(Cursor cursor) {
        // A null result is ignored and the current cursor is kept; CursorAdapter.changeCursor
        // closes the cursor it replaces.
        if (cursor != null) {
            mAdapter.changeCursor(cursor);
        }
    }

    /**
     * Does nothing by default; subclasses override it to see a token-1 result before it reaches
     * the adapter.
     */
    protected void onCursorLoaded(Cursor cursor) {
    }

    protected abstract void initAdapter();

    protected abstract void startLoading();

    protected abstract View inflateView(LayoutInflater layoutInflater, ViewGroup viewGroup);

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            // Loading pauses only during a fling; both the idle and the touch-scroll states resume
            // it.
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                mImageManager.pause();
                break;
            default:
                mImageManager.resume();
                break;
        }
    }
}
