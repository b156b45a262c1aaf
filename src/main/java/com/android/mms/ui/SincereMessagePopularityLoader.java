/*
 * Batches popularity refreshes for sincere messages on one low-priority background thread. Callers
 * queue message ids through request, which starts the worker on first use and wakes it. Each pass,
 * the worker takes up to twenty ids from the shared LruCache and asks FestivalDatabase to update
 * them from the server as one comma-separated list. It then posts a requery to the last requesting
 * activity through mHandler. The LruCache serves as both queue and lock, and cancelAllRequests
 * empties it and interrupts the worker.
 */
package com.android.mms.ui;

import android.content.Context;
import android.os.Handler;
import android.util.LruCache;

import com.android.mms.MmsApp;
import com.android.mms.data.FestivalDatabase;
import com.xiaomi.mms.utils.log.LogHelper;

import java.util.ArrayList;
import java.util.Map;

public class SincereMessagePopularityLoader {

    private static final String TAG = "SincereMessagePopularityLoader";

    private static final boolean LOGV = false;

    private static final int MAX_BATCH_QUERY_ID_NUMBER = 20;
    /**
     * Holds up to 200 pending ids; LruCache counts each entry as one, so a 201st distinct id
     * evicts the least recently used one before it is ever queried.
     */
    private static final int MAX_QUERY_PEDDING_NUMBER = MAX_BATCH_QUERY_ID_NUMBER * 10;
    /**
     * Used as a set of pending ids whose values are only ever true; both threads synchronize on
     * it, and it is also the wait/notify monitor for the worker.
     */
    LruCache<Integer, Boolean> mRequestedIds =
            new LruCache<Integer, Boolean>(MAX_QUERY_PEDDING_NUMBER);

    private LoaderThread mLoaderThread;

    private Context mContext = MmsApp.getApplication().getApplicationContext();

    private static SincereMessagePopularityLoader sInstance = null;

    private SincereMessagePopularityLoader() {
    }

    public static synchronized SincereMessagePopularityLoader getInstance() {
        if (sInstance == null) {
            sInstance = new SincereMessagePopularityLoader();
        }

        return sInstance;
    }

    /**
     * Bound to the looper of whichever thread first builds the singleton, so requery callbacks run
     * there.
     */
    Handler mHandler = new Handler();

    FestivalSincereMessageListActivity mActivity;

    public int mState = STATE_RESUMED;

    public void pause() {
        mState = STATE_PAUSED;
    }

    private static final int STATE_PAUSED = 2;
    private static final int STATE_RESUMED = 1;
    private static final int STATE_STOPPED = 3;

    public void resume() {
        mState = STATE_RESUMED;
    }

    public void stop() {
        cancelAllRequests();
    }

    public boolean request(FestivalSincereMessageListActivity activity, int id) {
        // While paused, requests are dropped rather than deferred, and the caller gets false.
        if (mState == STATE_PAUSED) {
            return false;
        }
        mActivity = activity;
        if (mLoaderThread == null) {
            mLoaderThread = new LoaderThread(this);
            mLoaderThread.setName("PreviewImageLoader");
            mLoaderThread.setPriority(Thread.MIN_PRIORITY);
            mLoaderThread.start();
        }

        synchronized (mRequestedIds) {
            mRequestedIds.put(Integer.valueOf(id), true);
            // Wakes the worker if it is blocked on an empty queue.
            mRequestedIds.notify();
        }

        return true;
    }

    public void cancel(int id) {
        synchronized (mRequestedIds) {
            mRequestedIds.remove(id);
        }
    }

    public void cancelAllRequests() {
        synchronized (mRequestedIds) {
            mRequestedIds.evictAll();
        }
        if (mLoaderThread != null) {
            mLoaderThread.interrupt();
            // Clearing the reference lets the next request start a new worker.
            mLoaderThread = null;
        }
    }

    static class LoaderThread extends Thread {
        final SincereMessagePopularityLoader loader;

        LoaderThread(SincereMessagePopularityLoader loader) {
            this.loader = loader;
        }

        @Override
        public void run() {
            while (!Thread.currentThread().isInterrupted()) {
                synchronized (loader.mRequestedIds) {
                    if (loader.mRequestedIds.size() == 0) {
                        try {
                            loader.mRequestedIds.wait();
                        } catch (InterruptedException ex) {
                            LogHelper.verbose(TAG, "Popularity loader terminated.");
                            return;
                        }
                    }
                }

                // Take at most MAX_BATCH_QUERY_ID_NUMBER ids for one server query
                StringBuilder sb = new StringBuilder();
                ArrayList<Integer> idsToBedownloaded = new ArrayList<Integer>();
                // The query runs on this copy without holding the lock, so new requests can be
                // queued meanwhile.
                Map<Integer, Boolean> requestedIds = loader.mRequestedIds.snapshot();
                if (requestedIds.size() > 0) {
                    // Example: with 45 pending ids and no new arrivals, successive passes send 20,
                    // 20, then 5 ids.
                    int count = (requestedIds.size() > MAX_BATCH_QUERY_ID_NUMBER) ?
                            MAX_BATCH_QUERY_ID_NUMBER :
                                    requestedIds.size();
                    for (Map.Entry<Integer, Boolean> entry : requestedIds.entrySet()) {
                        if (idsToBedownloaded.size() >= count) {
                            break;
                        }
                        if (sb.length() > 0) {
                            sb.append(",");
                        }
                        sb.append(entry.getKey());
                        idsToBedownloaded.add(entry.getKey());
                    }
                }
                if (idsToBedownloaded.size() > 0) {
                    FestivalDatabase database = FestivalDatabase.getInstance();
                    database.updateSincereMessagePopularityFromServer(sb.toString());

                    // notify listener
                    loader.mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The activity may have finished by the time this runs, and in that
                            // case the requery is skipped.
                            if (loader.mActivity != null && !loader.mActivity.isFinishing()) {
                                loader.mActivity.requery();
                            }
                        }
                    });

                    // remove download ids from requested queue
                    synchronized (loader.mRequestedIds) {
                        // Only the ids just sent are removed, so any others stay queued for the
                        // next pass.
                        for (Integer id : idsToBedownloaded) {
                            loader.mRequestedIds.remove(id);
                        }
                    }
                }
            }

            // Reached when the interrupt flag is seen at the loop test rather than during wait.
            LogHelper.verbose(TAG, "Popularity loader thread terminated.");
        }
    }
}
