package com.android.contacts;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.LruCache;
import android.widget.ImageView;

import com.android.mms.data.ContactPhotoLoader;
import com.miui.mmslite.R;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Puts contact thumbnails into image views, reading them off the main thread and keeping the
 * recent ones in memory.
 */
public class ContactPhotoManager {
    private static final int THUMBNAIL_CACHE_SIZE = 100;
    private static ContactPhotoManager sInstance;

    private final Context mContext;
    private final LruCache<Long, Bitmap> mThumbnails = new LruCache<Long, Bitmap>(THUMBNAIL_CACHE_SIZE);
    /** The photo each view waits for, so that a late load does not land in a recycled view. */
    private final Map<ImageView, Long> mPending = new WeakHashMap<ImageView, Long>();

    private ContactPhotoManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized ContactPhotoManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ContactPhotoManager(context);
        }
        return sInstance;
    }

    public static int getDefaultAvatarResId(boolean isBusiness, boolean blacklisted) {
        if (blacklisted) {
            return R.drawable.ic_contact_blacklisted_picture;
        }
        return isBusiness ? R.drawable.ic_contact_sp_picture : R.drawable.ic_contact_list_picture;
    }

    /**
     * Shows the photo stored in the data row photoId, and the default avatar until it is read or
     * when there is none.
     */
    public void loadThumbnail(final ImageView view, final long photoId, boolean darkTheme, String displayName) {
        Bitmap cached = mThumbnails.get(photoId);
        if (cached != null) {
            mPending.remove(view);
            view.setImageBitmap(cached);
            return;
        }
        view.setImageResource(getDefaultAvatarResId(false, false));
        mPending.put(view, photoId);
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                return ContactPhotoLoader.load(mContext, photoId);
            }

            @Override
            protected void onPostExecute(Bitmap photo) {
                if (photo != null) {
                    mThumbnails.put(photoId, photo);
                }
                Long wanted = mPending.get(view);
                if (wanted != null && wanted == photoId) {
                    mPending.remove(view);
                    if (photo != null) {
                        view.setImageBitmap(photo);
                    }
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
