/*
 * Produces bitmaps for ImageWorker, either from a caller-supplied BitmapProcessor or by
 * dispatching on the request's dataType. The sources are URL or path downloads, app resources,
 * activity icons, files, and another package's resources by id or by name. Construction checks
 * connectivity, which only logs, and attaches the shared ImageCache through initImageCache.
 * Failures in every source are logged or printed and turned into null, so the worker caches
 * nothing for that request.
 */
package com.xiaomi.common.library.image;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.File;

import com.xiaomi.common.library.debug.DebugLog;

public class CachedImageWorker extends ImageWorker {
    protected static CachedImageWorker instance = null;

    /**
     * Builds the shared instance from the application context, so the singleton never holds a
     * shorter-lived Context.
     */
    public static CachedImageWorker getInstance(Context context) {
        if (instance == null) {
            synchronized (CachedImageWorker.class) {
                instance = new CachedImageWorker(context.getApplicationContext());
            }
        }
        return instance;
    }

    /**
     * @param context
     */
    public CachedImageWorker(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // A missing network does not stop construction. It is only logged.
        checkConnection(context);
        initImageCache(context);
    }

    /**
     * Each cache hook here delegates unchanged to ImageWorker, which ignores calls when no cache
     * is set.
     */
    @Override
    protected void trimMemoryCache() {
        super.trimMemoryCache();
    }

    @Override
    protected void clearCache() {
        super.clearCache();
    }

    @Override
    protected void flushCache() {
        super.flushCache();
    }

    @Override
    protected void closeCache() {
        super.closeCache();
    }

    /**
    * Simple network connection check.
    * 
    * @param context
    */
    private void checkConnection(final Context context) {
        final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        if (networkInfo == null || !networkInfo.isConnectedOrConnecting()) {
            Log.e(TAG, "checkConnection - no connection found");
        }
    }

    /**
     * Despite the name, this also reads local paths, because openInputStream falls back to a file
     * stream when the data is not a web URL.
     */
    private Bitmap downloadBitmap(ImageReqData requestInfo) {
        if (DebugConfig.DEBUG)
            Log.d(TAG, "processBitmap, not found in http cache, downloading...");
        final Bitmap bitmap = BitmapUtils.decodeSampledBitmapFromPath(mContext, requestInfo.mData.toString(), requestInfo.mWidth, requestInfo.mHeight);
        return bitmap;
    }

    private Bitmap getBitmapFromFile(ImageReqData requestInfo) {
        final File file = new File(requestInfo.mData.toString());
        // Only an existing regular file is decoded. Directories and missing paths return null.
        if (file != null && file.exists() && file.isFile()) {
            return BitmapUtils.decodeSampledBitmapFromFile(mContext, requestInfo.mData.toString(), requestInfo);
        }
        return null;
    }

    private Bitmap getBitmapFromResource(ImageReqData requestInfo) {
        Log.d(TAG, "getBitmapFromRes - " + requestInfo.toString());
        // The parse happens before the try block, so only failures in the drawable lookup are
        // caught below.
        final int resid = Integer.parseInt(requestInfo.mData.toString());
        try {
            final Drawable drawable = mContext.getResources().getDrawable(resid);
            // Resources that are not BitmapDrawables, such as shapes or vectors, give null instead
            // of being rasterized.
            if (drawable instanceof BitmapDrawable) {
                return ((BitmapDrawable) drawable).getBitmap();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.e(TAG, "getBitmapFromRes - failed");
        return null;
    }

    private Bitmap getBitmapFromComponent(ImageReqData requestInfo) {
        Log.d(TAG, "getBimtapFromCompon - " + requestInfo.toString());
        final ComponentName cn = (ComponentName) requestInfo.mData;
        final PackageManager manager = mContext.getPackageManager();
        Bitmap result = null;
        try {
            final Drawable drawable = manager.getActivityIcon(cn);
            // The activity icon is rasterized, or scaled, to the requested width and height.
            result = BitmapUtils.decodeSampledBitmapFromDrawable(mContext, drawable, requestInfo);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            Log.e(TAG, "getBimtapFromCompon - failed");
            result = null;
        }
        return result;
    }

    /** {@inheritDoc} */
    @Override
    protected Bitmap processBitmap(ImageReqData requestInfo) {
        Bitmap bitmap = null;
        // A listener on the request takes precedence over dataType. Its exceptions and
        // out-of-memory errors are caught and turned into null.
        if (requestInfo.listener != null) {
            try {
                bitmap = requestInfo.listener.process(requestInfo);
            } catch (Exception e) {
                DebugLog.logE("Exception occurred during createBitmap from" + requestInfo.listener, e);
                bitmap = null;
            } catch (OutOfMemoryError e) {
                DebugLog.logE("OOM occurred during createBitmap from" + requestInfo.listener, e);
                bitmap = null;
            }
            // A recycled bitmap cannot be drawn or cached, so it is treated as no result.
            if (bitmap != null && bitmap.isRecycled()) {
                bitmap = null;
            }
        } else {
            // Codes 1 to 4, 6 and 7 are handled. Any other code, including 5, leaves the result
            // null.
            switch (requestInfo.dataType) {
            case 1: // uri
                bitmap = downloadBitmap(requestInfo);
                break;

            case 2: // resource id
                bitmap = getBitmapFromResource(requestInfo);
                break;

            case 3: // component name
                bitmap = getBitmapFromComponent(requestInfo);
                break;

            case 4: // file
                bitmap = getBitmapFromFile(requestInfo);
                break;

            case 6: // package resource id
                bitmap = getBitmapFromPackageResId(requestInfo);
                break;

            case 7: // package resource name
                bitmap = getBitmapFromPackageResName(requestInfo);
                break;

            default:
                // do nothing
                break;
            }
        }
        return bitmap;
    }

    private Bitmap getBitmapFromPackageResId(ImageReqData requestInfo) {
        Log.d(TAG, "getBitmapFromPackageResId - " + requestInfo.toString());
        // The do-while(false) block lets each failed check break to the shared failure log. A
        // resource id must be positive to be looked up.
        do {
            if (requestInfo.mData == null) {
                break;
            }
            if (!(requestInfo.mData instanceof PackageResId)) {
                break;
            }
            final PackageResId prId = (PackageResId) requestInfo.mData;
            if (prId.mPackageName == null || prId.resId <= 0) {
                break;
            }
            try {
                final Drawable drawable = mContext.getPackageManager().getDrawable(prId.mPackageName, prId.resId, null);
                if (drawable instanceof BitmapDrawable) {
                    return ((BitmapDrawable) drawable).getBitmap();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } while (false);
        Log.e(TAG, "getBitmapFromPackageResId - failed");
        return null;
    }

    private Bitmap getBitmapFromPackageResName(ImageReqData requestInfo) {
        Log.d(TAG, "getBitmapFromPackageResName - " + requestInfo.toString());
        do {
            if (requestInfo.mData == null) {
                break;
            }
            if (!(requestInfo.mData instanceof PackageResName)) {
                break;
            }
            final PackageResName prId = (PackageResName) requestInfo.mData;
            if (prId.mPackageName == null || prId.resName == null) {
                break;
            }
            try {
                final Resources ar = mContext.getPackageManager().getResourcesForApplication(prId.mPackageName);
                // getIdentifier returns 0 when no drawable has that name, so that case falls
                // through to the failure log.
                int id = ar.getIdentifier(prId.resName, "drawable", prId.mPackageName);
                if (id != 0) {
                    Drawable drawable = ar.getDrawable(id);
                    if (drawable instanceof BitmapDrawable) {
                        return ((BitmapDrawable) drawable).getBitmap();
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            } catch (Resources.NotFoundException e) {
                // missing resource is reported as a failure below
            }
        } while (false);
        Log.e(TAG, "getBitmapFromPackageResName - failed");
        return null;
    }

}
