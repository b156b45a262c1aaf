package com.android.mms.audio;

import android.util.LongSparseArray;

/**
 * The play animation of each voice message on screen, by message id, so the player's reports
 * reach the row that shows the message.
 */
public class AudioItemCache {
    private final LongSparseArray<AudioItemAnimation> mItems = new LongSparseArray<AudioItemAnimation>();

    public void put(long msgId, AudioItemAnimation item) {
        mItems.put(msgId, item);
    }

    public AudioItemAnimation get(long msgId) {
        return mItems.get(msgId);
    }
}
