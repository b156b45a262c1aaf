/*
 * Base for upload sources. It validates the type and extension and stores the SHA-1 digest that
 * subclasses compute, along with the server temp id, the hosting server and a read offset that
 * subclasses advance in getData. Chunk requests use the offset and temp id to choose the endpoint
 * and parameters, and resetOffset returns the entity to first-chunk state.
 */
package miui.net.micloudrichmedia;

import android.text.TextUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public abstract class UploadEntity {
    private static final int EXT_MAX_LEN = 5;
    protected String mType;
    protected String mExt;
    protected String mHexDigest;
    protected String mTempId;
    protected String mHostingServer;
    protected int mOffset;

    public UploadEntity(String type, String ext) {
        // Type must be non-empty and supported, and ext must be non-empty with at most 5
        // characters, so a six-character ext fails. The temp id and hosting server start null.
        if (!TextUtils.isEmpty(type) && !TextUtils.isEmpty(ext)) {
            if (!MiCloudRichMediaSupportedFileType.isSupported(type)) {
                throw new IllegalArgumentException(String.format("The type %s is not supported", type));
            } else if (ext.length() > 5) {
                throw new IllegalArgumentException(String.format("The ext's %s length should not exceeds %d", ext, Integer.valueOf(5)));
            } else {
                mType = type;
                mExt = ext;
                mTempId = null;
                mHostingServer = null;
            }
        } else {
            throw new IllegalArgumentException("The upload file parameters should not be null");
        }
    }

    public String getExt() {
        return mExt;
    }

    public String getType() {
        return mType;
    }

    public String getHexDigest() {
        return mHexDigest;
    }

    String getHostingServer() {
        return mHostingServer;
    }

    void setHostingServer(String hostingServer) {
        mHostingServer = hostingServer;
    }

    String getTempId() {
        return mTempId;
    }

    void setTempId(String tempId) {
        mTempId = tempId;
    }

    int getOffset() {
        return mOffset;
    }

    boolean isFirstChunk() {
        return mOffset == 0;
    }

    boolean isLastChunk(int size) throws IOException {
        // True only for the chunk that reaches the end. With length 100, offset 80 and size 20 it
        // gives true; at offset 100 it gives false because nothing remains.
        return mOffset < getLength() && mOffset + size >= getLength();
    }

    void resetOffset() {
        mOffset = 0;
    }

    /**
     * open and close do nothing by default; sources that hold a handle override them.
     */
    void open() throws FileNotFoundException {
    }

    void close() throws IOException {
    }

    abstract byte[] getData(int length) throws IOException;

    abstract int getLength() throws IOException;
}
