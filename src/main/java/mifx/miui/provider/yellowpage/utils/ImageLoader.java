package mifx.miui.provider.yellowpage.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;

import com.miui.yellowpage.query.FileHelper;
import com.miui.yellowpage.query.ThumbnailPaths;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

import mifx.miui.provider.yellowpage.download.FileDownloader;
import mifx.miui.provider.yellowpage.model.Image;

/**
 * Loads images from memory, then from the thumbnail dir (named by Image.getName), then from their
 * URL, and keeps what it fetched in both. Views get their image on the main thread; while paused,
 * new loads wait for resume.
 */
public class ImageLoader {
    enum State {
        LOADING, LOADED
    }

    private static ImageLoader sInstance;

    private final Context mContext;
    final Object mLock = new Object();
    final HashMap<Image, LinkedList<ImageView>> mPendingViews = new HashMap<Image, LinkedList<ImageView>>();
    final HashMap<Image, CacheEntry> mBitmapCache = new HashMap<Image, CacheEntry>();
    private final ArrayList<ImageView> mPausedViews = new ArrayList<ImageView>();
    private boolean mPaused;

    /**
     * Message 1 carries an image whose data is now cached.
     */
    final Handler mMainThreadHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                showLoaded((Image) msg.obj);
            }
        }
    };

    private ImageLoader(Context context) {
        mContext = context;
    }

    public static synchronized ImageLoader getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (sInstance == null || sInstance.mContext != appContext) {
            sInstance = new ImageLoader(appContext);
        }
        return sInstance;
    }

    public Bitmap getBitmap(Image image, boolean allowNetwork) {
        Bitmap bitmap = getCachedBitmap(image);
        if (bitmap == null && getBitmapBytes(image, allowNetwork) != null) {
            bitmap = getCachedBitmap(image);
        }
        return bitmap;
    }

    /**
     * The image's data, fetched from its URL only when allowNetwork; null when it has none.
     */
    public byte[] getBitmapBytes(Image image, boolean allowNetwork) {
        if (image == null || !image.isValid()) {
            return null;
        }
        byte[] bytes = loadImageData(image, allowNetwork);
        if (bytes != null && bytes.length > 0) {
            cacheImageData(image, bytes);
        }
        return bytes;
    }

    /**
     * Shows defaultRes until the image is loaded, or for good when the image is not valid.
     */
    public void loadImage(ImageView view, Image image, int defaultRes) {
        cancelRequest(view);
        if (image == null || !image.isValid()) {
            view.setImageResource(defaultRes);
            return;
        }
        view.setTag(image);
        Bitmap bitmap = getCachedBitmap(image);
        if (bitmap != null) {
            showBitmap(view, image, bitmap);
            return;
        }
        view.setImageResource(defaultRes);
        synchronized (mLock) {
            if (mPaused) {
                mPausedViews.add(view);
                return;
            }
        }
        ThreadPoolHelper.execute(new ImageLoadTask(this, view));
    }

    public void pause() {
        synchronized (mLock) {
            mPaused = true;
        }
    }

    public void resume() {
        ArrayList<ImageView> views;
        synchronized (mLock) {
            mPaused = false;
            views = new ArrayList<ImageView>(mPausedViews);
            mPausedViews.clear();
        }
        for (ImageView view : views) {
            ThreadPoolHelper.execute(new ImageLoadTask(this, view));
        }
    }

    public void cancelRequest(ImageView view) {
        synchronized (mLock) {
            mPausedViews.remove(view);
            if (view.getTag() instanceof Image) {
                LinkedList<ImageView> views = mPendingViews.get(view.getTag());
                if (views != null) {
                    views.remove(view);
                }
                view.setTag(null);
            }
        }
    }

    byte[] loadImageData(Image image, boolean allowNetwork) {
        synchronized (mLock) {
            CacheEntry entry = mBitmapCache.get(image);
            if (entry != null && entry.mBytes != null) {
                return entry.mBytes;
            }
        }
        String name = image.getName();
        File file = name == null ? null : new File(ThumbnailPaths.getThumbnailDir(mContext), name);
        if (file != null && file.exists()) {
            return FileHelper.readFileBytes(file.getPath());
        }
        String url = image.getUrl();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (!allowNetwork || url == null || new FileDownloader(mContext, url).download(out) != 0) {
            return null;
        }
        byte[] bytes = out.toByteArray();
        if (file != null && bytes.length > 0) {
            try {
                FileOutputStream fileOut = new FileOutputStream(file);
                try {
                    fileOut.write(bytes);
                } finally {
                    fileOut.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bytes;
    }

    void cacheImageData(Image image, byte[] bytes) {
        synchronized (mLock) {
            CacheEntry entry = mBitmapCache.get(image);
            if (entry == null) {
                entry = new CacheEntry();
                mBitmapCache.put(image, entry);
            }
            entry.mBytes = bytes;
            entry.bitmapRef = null;
            entry.state = State.LOADED;
        }
    }

    private Bitmap getCachedBitmap(Image image) {
        synchronized (mLock) {
            CacheEntry entry = mBitmapCache.get(image);
            if (entry == null || entry.state != State.LOADED) {
                return null;
            }
            Bitmap bitmap = entry.bitmapRef == null ? null : entry.bitmapRef.get();
            if (bitmap == null) {
                bitmap = BitmapFactory.decodeByteArray(entry.mBytes, 0, entry.mBytes.length);
                entry.bitmapRef = new SoftReference<Bitmap>(bitmap);
            }
            return bitmap;
        }
    }

    private void showLoaded(Image image) {
        LinkedList<ImageView> views;
        synchronized (mLock) {
            views = mPendingViews.remove(image);
        }
        Bitmap bitmap = getCachedBitmap(image);
        if (views == null || bitmap == null) {
            return;
        }
        for (ImageView view : views) {
            if (image.equals(view.getTag())) {
                showBitmap(view, image, bitmap);
            }
        }
    }

    /**
     * A processed image is shown once ImageProcessTask has run on a cleared view.
     */
    private void showBitmap(ImageView view, Image image, Bitmap bitmap) {
        if (image.getProcessor() == null) {
            view.setImageBitmap(bitmap);
        } else {
            view.setImageDrawable(null);
            new ImageProcessTask(this, image, view, bitmap).execute();
        }
    }
}
