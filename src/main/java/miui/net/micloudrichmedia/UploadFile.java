/*
 * Reads an upload from a file path. The constructor checks the path and computes the file's SHA-1
 * digest, open creates a read-only random-access handle, getData reads chunks at the shared
 * offset, and close releases the handle. open must run before getData and getLength, which
 * otherwise return null and 0.
 */
package miui.net.micloudrichmedia;

import android.text.TextUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

import mifx.miui.net.CloudCoder;

public class UploadFile extends UploadEntity {
    private String mFilePath;
    private RandomAccessFile mFile;

    public UploadFile(String filePath, String type, String ext) throws IOException {
        super(type, ext);
        if (!TextUtils.isEmpty(filePath)) {
            mFilePath = filePath;
            mHexDigest = CloudCoder.getFileSha1Digest(mFilePath);
            if (mHexDigest == null) {
                throw new IOException("Calculate file sha-1 digest error");
            }
        } else {
            throw new IllegalArgumentException("The upload file parameters should not be null");
        }
    }

    @Override
    byte[] getData(int length) throws IOException {
        byte[] data = null;
        if (mFile != null && mOffset < mFile.length()) {
            int readLength;
            if (length < getLength() - mOffset) {
                readLength = length;
            } else {
                readLength = getLength() - mOffset;
            }

            data = new byte[readLength];
            // The code seeks to mOffset on each call, so reads follow the offset even after
            // resetOffset; the offset then advances by the buffer size.
            mFile.seek((long) mOffset);
            mFile.read(data);
            mOffset += data.length;
        }

        return data;
    }

    @Override
    int getLength() throws IOException {
        return mFile == null ? 0 : (int) mFile.length();
    }

    @Override
    void close() throws IOException {
        if (mFile != null) {
            mFile.close();
        }

        // Clearing the handle makes later getLength calls return 0 and getData calls return null
        // until open runs again.
        mFile = null;
    }

    @Override
    void open() throws FileNotFoundException {
        mFile = new RandomAccessFile(mFilePath, "r");
    }
}
