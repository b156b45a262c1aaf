package com.android.mms.data;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.Data;
import android.util.LruCache;
import android.widget.ImageView;

import com.miui.mmslite.R;

import java.util.HashSet;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Shows contacts' photos in image views: from memory when it holds them, else loaded from the
 * system's contacts on a background thread and set into each view still asking for them. A
 * contact without a photo shows its default picture.
 */
public class ContactPhotoLoader {
    private final Context mContext;
    private final int mDefaultResId;
    private final int mLoadingResId;
    private final LruCache<Long, Bitmap> mCache = new LruCache<Long, Bitmap>(64);
    /** The photo each waiting view asks for, by view. */
    private final WeakHashMap<ImageView, Long> mRequests = new WeakHashMap<ImageView, Long>();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private HandlerThread mThread;
    private Handler mLoader;
    private boolean mPaused;

    /** defaultResId shows for a contact without a photo, loadingResId while a photo loads. */
    public ContactPhotoLoader(Context context, int defaultResId, int loadingResId) {
        mContext = context;
        mDefaultResId = defaultResId;
        mLoadingResId = loadingResId;
    }

    /** The picture a contact without a photo shows. */
    public static int getBkgByContact(Contact contact) {
        return R.drawable.ic_contact_list_picture;
    }

    /** With cacheOnly, a photo not in memory is not loaded and the view waits for nothing. */
    public void loadPhoto(ImageView view, Contact contact, boolean cacheOnly) {
        long photoId = contact.getPhotoId();
        Bitmap photo = photoId > 0 ? mCache.get(photoId) : null;
        if (photoId <= 0 || photo != null) {
            mRequests.remove(view);
            if (photo != null) {
                view.setImageBitmap(photo);
            } else {
                view.setImageResource(mDefaultResId);
            }
            return;
        }
        view.setImageResource(mLoadingResId);
        if (cacheOnly) {
            mRequests.remove(view);
            return;
        }
        mRequests.put(view, photoId);
        if (!mPaused) {
            requestLoading();
        }
    }

    public void cancelRequest(ImageView view) {
        mRequests.remove(view);
    }

    public void clear() {
        mCache.evictAll();
    }

    /** Drops every waiting request and ends the loading thread. */
    public void stop() {
        mRequests.clear();
        if (mThread != null) {
            mThread.quit();
            mThread = null;
        }
    }

    public void pause() {
        mPaused = true;
    }

    public void resume() {
        mPaused = false;
        requestLoading();
    }

    private void requestLoading() {
        if (mRequests.isEmpty()) {
            return;
        }
        if (mThread == null) {
            mThread = new HandlerThread("ContactPhotoLoader", Process.THREAD_PRIORITY_BACKGROUND);
            mThread.start();
            mLoader = new Handler(mThread.getLooper());
        }
        final HashSet<Long> photoIds = new HashSet<Long>(mRequests.values());
        mLoader.post(new Runnable() {
            @Override
            public void run() {
                for (long photoId : photoIds) {
                    Bitmap photo = load(mContext, photoId);
                    if (photo != null) {
                        mCache.put(photoId, photo);
                    }
                }
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        deliver();
                    }
                });
            }
        });
    }

    /** Sets every loaded photo into the views that still ask for it. */
    void deliver() {
        for (Map.Entry<ImageView, Long> request : new HashSet<Map.Entry<ImageView, Long>>(mRequests.entrySet())) {
            Bitmap photo = mCache.get(request.getValue());
            if (photo != null) {
                request.getKey().setImageBitmap(photo);
                mRequests.remove(request.getKey());
            }
        }
    }

    /** The photo stored in the contacts data row photoId, or null. */
    public static Bitmap load(Context context, long photoId) {
        Cursor c = context.getContentResolver().query(ContentUris.withAppendedId(Data.CONTENT_URI, photoId),
                new String[]{Photo.PHOTO}, null, null, null);
        if (c == null) {
            return null;
        }
        try {
            byte[] data = c.moveToFirst() ? c.getBlob(0) : null;
            return data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
        } finally {
            c.close();
        }
    }
}
