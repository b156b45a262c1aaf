/*
 * Shows the photos of one bucket as a three-per-row thumbnail grid. onAttach captures the host
 * activity as the selection listener and onCreate reads the bucket id from the arguments.
 * initAdapter and startLoading, overrides of the base fragment's hooks, then use both values.
 */
package com.xiaomi.photo.picker;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.miui.mmslite.R;

public class BucketPhotoFragment extends PhotoPickerBaseFragment {

    public String mBucketID;
    private SelectionListener mListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The host activity must implement SelectionListener, otherwise this cast throws
        // ClassCastException when the fragment is attached.
        mListener = (SelectionListener) activity;
    }

    @Override
    public void onCreate(Bundle argument) {
        super.onCreate(argument);

        Bundle args = getArguments();
        // Arguments with a "bucketId" string are required; without an arguments bundle,
        // getArguments returns null and this line throws.
        mBucketID = args.getString("bucketId");
        Log.d("PhotoDetailFragment", mBucketID);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected View inflateView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.photo_picker_content, null);
    }

    @Override
    protected void initAdapter() {
        ThumbnailGridAdapter adapter = new ThumbnailGridAdapter(mImageManager, mThumbLoader,
                getActivity(), null, 3, false);
        // Checkbox clicks in the grid report the photo's file path to the host activity through
        // this listener.
        adapter.setListener(mListener);
        mAdapter = adapter;
        mListView.setAdapter(mAdapter);
        mListView.setOnScrollListener(this);
    }

    @Override
    protected void startLoading() {
        // The query is limited to the bucket id read in onCreate.
        mThumbLoader.queryImagesInBucket(1, mBucketID);
    }
}
