/*
 * Wraps an in-memory byte array as an upload entity. The constructor rejects null or empty data
 * and computes its SHA-1 hex digest up front, and getData hands the bytes out in sequential chunks
 * that advance the shared read offset.
 */
package miui.net.micloudrichmedia;

import java.io.IOException;

import mifx.miui.net.CloudCoder;

public class UploadData extends UploadEntity {
    private byte[] mData;

    public UploadData(byte[] data, String type, String ext) throws IOException {
        super(type, ext);

        if (data != null && data.length != 0) {
            mData = data;
            mHexDigest = CloudCoder.getDataSha1Digest(mData);
            if (mHexDigest == null) {
                throw new IOException("Calculate file sha-1 digest error");
            }
        } else {
            throw new IllegalArgumentException("The data to be uploaded should not be null");
        }
    }

    @Override
    byte[] getData(int length) {
        byte[] data = null;
        if (mOffset < getLength()) {
            int readLength;
            if (length < getLength() - mOffset) {
                readLength = length;
            } else {
                readLength = getLength() - mOffset;
            }
            data = new byte[readLength];
            System.arraycopy(mData, mOffset, data, 0, data.length);
            mOffset += data.length;
        }
        return data;
    }

    @Override
    int getLength() {
        return mData.length;
    }
}
