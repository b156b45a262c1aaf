package com.xiaomi.channel.common.controls.ImageViewer;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The images an image viewer swipes through, handed to it in its intent, and the one it shows
 * first. The images are all known when it is made, so nothing is loaded later.
 */
public class ImageViewDataAdapter implements Serializable {
    private static final long serialVersionUID = 1L;

    private final ArrayList<ImageViewData> mDatas;
    private int mCurrentPosition;
    private transient ImageDatasetChangeListener mListener;

    public ImageViewDataAdapter(ArrayList<ImageViewData> datas, int defaultSelection) {
        mDatas = datas;
        mCurrentPosition = defaultSelection;
    }

    public int getCount() {
        return mDatas.size();
    }

    public ImageViewData getData(int position) {
        return mDatas.get(position);
    }

    public int getDefaultSelection() {
        return mCurrentPosition;
    }

    public void setCurrentPosition(int position) {
        mCurrentPosition = position;
    }

    public boolean needAsyncLoading() {
        return false;
    }

    public void loadDataAysnc() {
        if (mListener != null) {
            mListener.onImageDatasetChanged();
        }
    }

    public void setImageDatasetChangeListener(ImageDatasetChangeListener listener) {
        mListener = listener;
    }
}
