/*
 * Image that loads from a local file like FileImage and also carries album metadata: folder name,
 * folder path, bucket id and file count, all set once here.
 */
package com.xiaomi.mms.mx.bitmap.image;

public class AlbumCoverImage extends FileImage {
	
	private String mFolderName;
	private String mFolderPath;
	private String mBucketID;
	private int mFileCount;

	public AlbumCoverImage(String remoteKey, int loadingRes, int height, int width, int fileCount, String folderName, String folderPath, String id) {
		// Height is passed before width, matching the FileImage constructor's order.
		super(remoteKey, loadingRes, height, width);
		mFolderName = folderName;
		mFolderPath = folderPath;
		mFileCount = fileCount;
		mBucketID = id;
	}

	public String getFolderName() {
		return mFolderName;
	}

	public String getFolderPath() {
		return mFolderPath;
	}
	
	public String getBucketId() {
		return mBucketID;
	}

	public int getFileCount() {
		return mFileCount;
	}
}
