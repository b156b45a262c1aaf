/*
 * Starts asynchronous MediaStore image queries on a handler the caller supplies, and converts
 * picker items into the image types the loader displays. Each query passes the caller's token
 * through, so the handler's completion callback can tell the results apart. Album queries return
 * one row per bucket together with its image count; image queries return either all images or
 * those in one bucket.
 */
package com.xiaomi.photo.image;

import android.content.AsyncQueryHandler;
import android.provider.MediaStore;

import com.xiaomi.mms.mx.bitmap.image.AlbumCoverImage;
import com.xiaomi.mms.mx.bitmap.image.FileImage;
import com.xiaomi.mms.app.cache.DisplayConfig;
import com.xiaomi.photo.picker.PhotoItem;

public class ImageQueryHelper {
    private AsyncQueryHandler queryHandler;

    public ImageQueryHelper(AsyncQueryHandler queryHandler) {
        this.queryHandler = queryHandler;
    }

    public void queryAlbums(int token) {
        String[] PHOTO_ALBUM = new String[]{"count(_id)", "_id", "_data", "bucket_id", "bucket_display_name"};
        // The selection closes the provider's WHERE clause early so that rows are grouped by bucket.
        StringBuilder whereClause = new StringBuilder();
        // The provider wraps the selection in parentheses, which gives WHERE (_size > 0 ) GROUP BY
        // (bucket_id), so count(_id) counts each bucket's non-empty images.
        whereClause.append("_size > 0 )  GROUP BY ").append("(bucket_id");
        this.queryHandler.startQuery(token, null, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PHOTO_ALBUM, whereClause
        .toString(), null, "date_modified DESC");
    }

    public void queryImages(int token) {
        String[] PHOTO_PROJECTION = new String[]{"_id", "_data", "bucket_id", "bucket_display_name"};
        this.queryHandler.startQuery(token, null, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PHOTO_PROJECTION, null, null, "date_modified DESC");
    }

    public void queryImagesInBucket(int token, String bucketId) {
        String[] PHOTO_PROJECTION = new String[]{"_id", "_data", "bucket_id", "bucket_display_name"};
        // The bucket id is bound as an argument rather than joined into the text, and results are
        // sorted newest id first rather than by modification date.
        this.queryHandler.startQuery(token, null, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PHOTO_PROJECTION, "bucket_id=?", new
                String[]{bucketId}, "_id DESC");
    }

    public static FileImage toFileImage(PhotoItem item) {
        FileImage image = null;
        // A null item gives a null image; otherwise thumbnail height is passed before width.
        if (item != null) {
            String filePath = item.getFilePath();
            image = new FileImage(filePath, 0, DisplayConfig.getThumbHeight(), DisplayConfig.getThumbWidth());
        }
        return image;
    }

    public static AlbumCoverImage toAlbumCoverImage(PhotoItem item) {
        AlbumCoverImage image = null;
        if (item != null) {
            String coverPath = item.getFilePath();
            image = new AlbumCoverImage(coverPath, 0, DisplayConfig.getThumbHeight(), DisplayConfig.getThumbWidth
                    (), item.getFileCount(), item.getFolderName(), coverPath, item.getBucketId());
        }
        return image;
    }
}
