/*
 * Loads attachment images for the image cache in one of two ways, chosen by mImageType. Type 0
 * looks up a key built from the local or remote key and, on a miss, downloads a file through
 * ImageFileResolver into the disk cache. Type 1 reads a message's image either from its PDU part
 * or from preview bytes stored in the message provider, then writes it to the disk cache. Memory
 * and disk lookups both use the key from genImageKey, which depends on type, mode, message id,
 * timestamp, size and keys, so those setters must be called before getBitmap. Download mode 0 asks
 * for a thumbnail and mode 1 for the full image.
 */
package com.xiaomi.mms.utils.cache;

import android.content.ContentUris;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import ixtavex.android.provider.MessageContract;

import com.android.mms.MmsApp;
import com.android.mms.ui.SimplePduDoc;
import com.android.mms.ui.SimplePduPart;
import com.android.mms.ui.UriImage;
import com.miui.mmslite.R;
import com.xiaomi.channel.tools.NetworkUtils2;
import com.xiaomi.mms.mx.bitmap.image.BaseImage;
import com.xiaomi.mms.mx.cache.DiskCacheStore;
import app.log.HashUtils;
import com.xiaomi.mms.mx.cache.ImageCache;
import com.xiaomi.mms.app.cache.DisplayConfig;
import com.xiaomi.mms.utils.ImageFileResolver;
import com.xiaomi.mms.utils.MessageActions;
import com.xiaomi.mms.utils.log.LogHelper;

import java.io.File;

import miui.net.micloudrichmedia.ThumbMode;

/**
 * 通过url加载图片
 */
public class MxHttpImage extends BaseImage {
    /**
     * Default edge length for the no-argument constructor. It is also the size always requested
     * from ImageFileResolver for mode 0 downloads, whatever mWidth is.
     */
    public static final int THUMB_SIZE = 150;
    /**
     * Application-wide context, so instances can be built without one; the PDU and provider paths
     * in getBitmap use it.
     */
    public static Context mContext = MmsApp.getApplication().getApplicationContext();
    public static Resources res = MmsApp.getApplication().getResources();

    public String mThumbScale;

    /**
     * Scale mode passed to ImageFileResolver for thumbnail downloads unless a constructor is given
     * another.
     */
    public static final String THUMB_SCALE_TYPE = ThumbMode.Scale.Mode_Auto;

    /**
     * Decoded once when the class loads and shared by every instance as the placeholder shown
     * while loading.
     */
    public static Bitmap sDefaultAttachmentThumbnailBitmap = BitmapFactory.decodeResource(res,
        R.drawable.message_attachment_default);

    /**
     * 0 means thumbnail, so the size goes into the cache key; 1 means the full image, and the key
     * ignores size.
     */
    public int mDownloadMode = 0;
    public long mMsgId = 0;
    /**
     * 0 keys the image by its local or remote key; 1 keys it by message id and timestamp.
     */
    public int mImageType = 0;
    public long mTimestamp = 0;
    /**
     * A value of -1 makes downloadToCache refuse to download.
     */
    public int mSimIndex = 0;
    private String mLocalPath = null;

    public int getImageType() {
        return mImageType;
    }

    public void setImageType(int type) {
       mImageType = type;
    }

    public MxHttpImage(int size) {
        this(size, THUMB_SCALE_TYPE, 0);
    }

    public MxHttpImage(int size, int simIndex) {
        this(size, THUMB_SCALE_TYPE, simIndex);
    }

    public MxHttpImage() {
        this(THUMB_SIZE, THUMB_SCALE_TYPE, 0);
    }

    /**
     * Width and height are both set to size, so every instance requests a square image. The
     * download mode starts at 0, which means thumbnail.
     */
    public MxHttpImage(int size, String thumbScale, int simIndex) {
        super(null, 0, 0);
        mWidth = mHeight = size;
        mThumbScale = thumbScale;
        mSimIndex = simIndex;
        mDownloadMode = 0;
    }

    public void setDownloadMode(int mode) {
        mDownloadMode = mode;
    }

    public void setMsgId(long msgId) {
        mMsgId = msgId;
    }

    public void setSimIndex(int simIndex) {
        mSimIndex = simIndex;
    }

    public void setTimestamp(long timestamp) {
        mTimestamp = timestamp;
    }

    public void setLocalFilePath(String localpath) {
        mLocalPath = localpath;
    }

    private String localDiskKey() {
        return diskKey(mLocalKey, mDownloadMode, mWidth, mHeight);
    }

    private String remoteDiskKey() {
        return diskKey(mRemoteKey, mDownloadMode, mWidth, mHeight);
    }

    /**
     * Turns a cache key into its md5 hash, memoized in the shared sUrl2keyMap while holding that
     * map's lock. In mode 0 the size is appended first, so key "a" at 150x150 is hashed as
     * "a#150#150", and each size gets its own entry. In mode 1 the key is hashed as given, so the
     * full image has one entry whatever the size. An empty key throws RuntimeException.
     */
    public static String diskKey(String cacheKey, int mode, int width, int height) {
        synchronized (sUrl2keyMap) {
            if (TextUtils.isEmpty(cacheKey)) {
                throw new RuntimeException("Null remoteKey passed in");
            }

            switch (mode) {
                case 0:
                    cacheKey += "#" + width + "#" + height;
                    break;
                case 1:
                    // do nothing
                    break;
                default:
                    cacheKey = null;
                    break;
            }

            // The memo is looked up by the suffixed key, so the same raw key at two sizes gives
            // two different hashes.
            String cacheHashKey = sUrl2keyMap.get(cacheKey);
            if (cacheHashKey == null) {
                cacheHashKey = HashUtils.md5(cacheKey);
                sUrl2keyMap.put(cacheKey, cacheHashKey);
            }
            return cacheHashKey;
        }
    }

    /**
     * The memory cache and the disk cache use the same key, so a decoded bitmap and its stored
     * file are found by one value.
     */
    @Override
    public String getMemCacheKey() {
        return genImageKey();
    }

    @Override
    public String getDiskCacheKey() {
        return genImageKey();
    }

    /**
     * Builds the cache key from the local or remote key, or for PDU images from the message id and timestamp.
     */
    private String genImageKey() {
        String key = null;
        switch (mImageType) {
            case 0:
                // The local key wins when both keys are set, so an image with a local copy is
                // never looked up by its remote key.
                if (!TextUtils.isEmpty(mLocalKey)) {
                    key = localDiskKey();
                } else if (!TextUtils.isEmpty(mRemoteKey)) {
                    key = remoteDiskKey();
                } else {
                    // The key stays null here, and getBitmap skips the cache lookup when both keys
                    // are empty.
                    LogHelper.error("genImageKey error, both localkey and remotekey is empty");
                }
                break;
            case 1:
                // Both values must be positive. The key joins the provider URI, timestamp, id and
                // a mode marker, so the thumbnail and the original are cached apart, and size
                // plays no part.
                if (mTimestamp > 0 && mMsgId > 0) {
                    key = 1 == mDownloadMode ? HashUtils
                            .md5(MessageContract.CONTENT_URI.toString() + "#" + mTimestamp
                                    + "#" + mMsgId + "#MODE_ORIGINAL")
                            : HashUtils
                                    .md5(MessageContract.CONTENT_URI.toString() + "#"
                                            + mTimestamp + "#" + mMsgId + "#MODE_THUMB");
                } else {
                    LogHelper.error("MxHttpImage", "genImageKey error, msgid or mTimestamp <=0");
                }
                break;
            default:
                LogHelper.error("MxHttpImage", "genImageKey error, unsupport ImageType:" + mImageType);
                break;
        }
        return key;
    }

    /**
     * Returns the bitmap, or null when nothing can be found, loaded or decoded. An
     * OutOfMemoryError anywhere inside is logged and turned into null instead of being thrown.
     */
    @Override
    public Bitmap getBitmap(ImageCache cache) {
        Bitmap bitmap = null;
        try {
            switch (mImageType) {
                case 0:
                    // The cache is only consulted when some key exists, since genImageKey would
                    // give no key otherwise.
                    if (!(TextUtils.isEmpty(mLocalKey) && TextUtils.isEmpty(mRemoteKey))) {
                        bitmap = cache.getDecodedBitmap(getDiskCacheKey(), mWidth, mHeight, null);
                    }
                    if (bitmap == null) {
                        DiskCacheStore diskCache = cache.getDiskCache();
                        // A download is attempted only when a disk cache exists and the network is
                        // up; without either, a cache miss returns null.
                        if (diskCache != null
                                && NetworkUtils2.isNetworkAvailable(DisplayConfig.getApplication())) {
                            if (downloadToCache(diskCache)) {
                                // Reads back the entry downloadToCache just stored, so the result
                                // is decoded at the requested size through the same cache path.
                                bitmap = cache.getDecodedBitmap(getDiskCacheKey(), mWidth, mHeight, null);
                                // Only a full-image download tied to a saved message updates that
                                // message's flags; thumbnail downloads leave the message
                                // unchanged.
                                if (mDownloadMode == 1 && mMsgId > 0) {
                                    MessageActions.applyFlags(DisplayConfig.getApplication(),
                                            ContentUris.withAppendedId(MessageContract.CONTENT_URI, mMsgId)
                                                    .buildUpon().appendQueryParameter("blocked_flag", "2").build(),
                                            65537);
                                }
                            }
                        }
                    }
                    break;
                case 1:
                    // A message id of 0 yields null without touching the cache.
                    if (mMsgId != 0) {
                        bitmap = cache.getDecodedBitmap(getDiskCacheKey(), mWidth, mHeight, null);
                        if (bitmap == null) {
                            // Full mode loads the message as a PDU document and decodes the data
                            // URI of the appearance part of page 0. If the document cannot be
                            // shown, or the part or its URI is null, the bitmap stays null.
                            if (1 == mDownloadMode) {
                                SimplePduDoc doc = new SimplePduDoc(mContext);
                                doc.load(ContentUris.withAppendedId(
                                        MessageContract.CONTENT_URI, mMsgId));
                                if (doc.canShow()) {
                                    SimplePduPart part = doc.getPageAppearancePart(0);
                                    if (part != null) {
                                        Uri uri = part.getDataUri();
                                        if (uri != null) {
                                            UriImage uriImg = new UriImage(mContext, uri);
                                            bitmap = uriImg.getBitmap(1);
                                        }
                                    }
                                }
                            } else {
                                // Thumbnail mode reads the stored preview blob of the row whose
                                // _id matches, and decodes it at its own size.
                                Uri uri = MessageContract.CONTENT_URI
                                        .buildUpon()
                                        .appendQueryParameter(
                                                "blocked_flag", "2")
                                        .build();
                                String[] projection = new String[] {
                                        "preview_data", "preview_data_ts"
                                };
                                Cursor cursor = mContext.getContentResolver().query(uri, projection,
                                        "_id="
                                                + mMsgId, null, null);
                                // The finally block closes the cursor even when decoding throws
                                // OutOfMemoryError.
                                try {
                                    if (cursor != null && cursor.moveToFirst()) {
                                        byte[] data = cursor.getBlob(0);
                                        cursor.getLong(1);
                                        if (data != null) {
                                            bitmap = BitmapFactory.decodeByteArray(data, 0,
                                                    data.length);
                                        }
                                    }
                                } finally {
                                    if (cursor != null) {
                                        cursor.close();
                                    }
                                }
                            }
                            // Storing the result under the same key makes the next call a cache
                            // hit, so the PDU or the provider is not read again.
                            if (bitmap != null) {
                                DiskCacheStore diskCache = cache.getDiskCache();
                                if (diskCache != null) {
                                    diskCache.put(getDiskCacheKey(), bitmap);
                                }
                            }
                        }
                    }
                    break;
                default:
                    bitmap = null;
                    break;
            }
        } catch (OutOfMemoryError error) {
            Log.e("MxHttpImage", error.toString());
            bitmap = null;
        }

        return bitmap;
    }

    @Override
    public Bitmap getLoadingBitmap() {
        return sDefaultAttachmentThumbnailBitmap;
    }

    /**
     * Left empty, so the bitmap is shown as decoded.
     */
    @Override
    public void processImageView(ImageView imageView, Bitmap bitmap) {
    }

    @Override
    public int getAsyncLoadLevel() {
        // Async load level reported to the image loader for this kind of image.
        return 2;
    }

    /**
     * Synchronized on the instance, so two calls on one object never fetch at the same time. It
     * returns false when there is no remote key, when the sim index is -1, when the mode is
     * neither 0 nor 1, or when the resolver gives no existing file.
     */
    private synchronized boolean downloadToCache(DiskCacheStore diskCache) {
        boolean result = true;
        File thumbFile = null;
        if (TextUtils.isEmpty(mRemoteKey) || mSimIndex == -1) {
            return false;
        }
        if (MmsApp.DEBUG) {
            LogHelper.debug("MxHttpImage", "localkey is " + mLocalKey + " remote key is : " + mRemoteKey
                    + " and we will download this object");
        }
        if (mDownloadMode == 0) {
            thumbFile = ImageFileResolver.getImageFile(mRemoteKey, mSimIndex, THUMB_SIZE, mThumbScale);
        } else if (mDownloadMode == 1) {
            thumbFile = ImageFileResolver.getImageFile(mRemoteKey, mSimIndex, null);
        }
        if (thumbFile != null && thumbFile.exists()) {
            // Hands the file's path to the disk cache under the key getBitmap reads back, then
            // deletes the file.
            diskCache.put(getDiskCacheKey(), thumbFile.getAbsolutePath());
            thumbFile.delete();
            return result;
        }
        return false;
    }
}
