/*
 * Describes one image or one album by its media id, file path, bucket id, folder name and file
 * count. Instances are built from cursor rows or from direct values, and they travel between
 * components as Parcelables. Items compare by file path only, so two items with the same path are
 * equal whatever their ids.
 */
package com.xiaomi.photo.picker;

import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.ImageColumns;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PhotoItem implements Parcelable {

    public static final Creator<PhotoItem> CREATOR = new PhotoFolderCreator();
    private int mImageId;
    private int mFileCount;
    private String mFilePath = null;
    private String mFolderName = null;
    private String mBucketID = null;

    public PhotoItem(int id, String filePath, String bucketId, String name, int count) {
        mImageId = id;
        mFilePath = filePath;
        mBucketID = bucketId;
        mFolderName = name;
        mFileCount = count;
    }

    /**
     * Reads fields in the order writeToParcel writes them: id, bucket id, path, folder name,
     * count. Changing one order without the other scrambles the fields.
     */
    PhotoItem(Parcel in) {
        mImageId = in.readInt();
        mBucketID = in.readString();
        mFilePath = in.readString();
        mFolderName = in.readString();
        mFileCount = in.readInt();
    }

    public PhotoItem(int id, String filePath) {
        // An item built from just an id and a path gets an empty bucket id, an empty folder name
        // and a count of 0.
        this(id, filePath, "");
    }

    public PhotoItem(int id, String filePath, String bucketId) {
        this(id, filePath, bucketId, "", 0);
    }

    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(mImageId);
        parcel.writeString(mBucketID);
        parcel.writeString(mFilePath);
        parcel.writeString(mFolderName);
        parcel.writeInt(mFileCount);
    }

    public int describeContents() {
        return 0;
    }

    public String getFilePath() {
        return mFilePath;
    }

    public String getFolderName() {
        return mFolderName;
    }

    public String getBucketId() {
        return mBucketID;
    }

    public int getFileCount() {
        return mFileCount;
    }

    /**
     * Depends only on the file path, matching equals; a null path is allowed.
     */
    public int hashCode() {
        // A null path hashes to 629; otherwise the result is the path's hash plus 629.
        return (mFilePath == null ? 0 : mFilePath.hashCode()) + 629;
    }

    public boolean equals(Object obj) {

        if (obj == null) {
            return false;
        }

        if (!(obj instanceof PhotoItem)) {
            return false;
        }

        if (this == obj) {
            return true;
        }

        PhotoItem item = (PhotoItem) obj;

        // TextUtils.equals treats two null paths as equal, so all items without a path match each
        // other.
        return TextUtils.equals(mFilePath, item.mFilePath);
    }

    public boolean fileExists() {
        boolean fileExists = false;
        // A file counts as present only when the path is non-empty, the file exists and its length
        // is not zero, so empty files are rejected.
        if (!TextUtils.isEmpty(mFilePath)) {
            File f = new File(mFilePath);
            if (f != null && f.exists()) {
                if (f.length() != 0) {
                    fileExists = true;
                }
            }
        }
        return fileExists;
    }

    public Uri getUri() {
        Uri uri = null;
        // Any id of 0 or more gives the external images content URI with the id appended, so id 42
        // ends in "/42"; a negative id gives null.
        if (-1 < mImageId) {
            uri = Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/" + mImageId);
        }
        return uri;
    }

    public static PhotoItem of(int generateId, String filePath) {
        return new PhotoItem(generateId, filePath);
    }

    public static PhotoItem create(int id, String filePath, String bucketId, String name, int count) {
        return new PhotoItem(id, filePath, bucketId, name, count);
    }

    public static PhotoItem fromCursor(Cursor cursor) {
        return fromCursorWithFlag(cursor, false);
    }

    public static PhotoItem fromCursorWithFlag(Cursor cursor, boolean isAlbum) {
        // The cursor must contain the _id, bucket_id, bucket_display_name and _data columns.
        int id = cursor.getInt(cursor.getColumnIndex(ImageColumns._ID));
        String bucketId = cursor.getString(cursor.getColumnIndex(ImageColumns.BUCKET_ID));
        String bucketName = cursor.getString(cursor.getColumnIndex(ImageColumns.BUCKET_DISPLAY_NAME));
        String filePath = cursor.getString(cursor.getColumnIndex(ImageColumns.DATA));
        // Album rows take the file count from the cursor's first column; single images count as 1.
        int count = isAlbum ? cursor.getInt(0) : 1;
        return create(id, filePath, bucketId, bucketName, count);
    }

    public static ArrayList<PhotoItem> filterExisting(List<PhotoItem> items) {
        ArrayList<PhotoItem> res = new ArrayList<PhotoItem>();
        // A null list yields an empty list, and the items that exist keep their order.
        if (items != null) {
            for (PhotoItem item : items) {
                if (item.fileExists()) {
                    res.add(item);
                }
            }
        }
        return res;
    }
}
