/*
 * Wraps one of several byte origins and opens an InputStream from it on demand: a file path, a
 * content URI read through the context's content resolver, an in-memory byte array, an entry in a
 * zip archive, or an InputStreamProvider. openStream first calls close, so each call replaces the
 * stream handed out before and callers should stop using the earlier one. close releases the
 * current stream and any open zip file.
 */
package mifx.miui.util;

import android.content.Context;
import android.net.Uri;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class DataSource {

    private Context mContext;

    private Uri mUri;

    private String mPath;

    private InputStream mInputStream;

    /**
     * Used together with mPath: when zipPath is set, mPath names the entry inside that archive
     * rather than a file on disk.
     */
    private ZipFile zipFile;

    private String zipPath;

    ByteArrayInputStream byteStream;

    private InputStreamProvider source;

    /**
     * A file: URI is read straight from its path; any other scheme keeps the context and URI for
     * the content resolver.
     */
    public DataSource(Context context, Uri uri) {
        String scheme = uri.getScheme();
        if ("file".equals(scheme)) {
            mPath = uri.getPath();
        } else {
            this.mContext = context;
            this.mUri = uri;
        }

    }

    /**
     * The same ByteArrayInputStream serves every open; openStream rewinds it with reset, which
     * returns to position 0 unless a mark was set.
     */
    public DataSource(byte[] inBuffer) {
        byteStream = new ByteArrayInputStream(inBuffer);
    }

    public InputStream openStream() {
        close();
        try {
            // Sources are tried in a fixed order: provider, URI, zip entry, plain path, byte
            // array. The first one that is set wins.
            if (source != null) {
                mInputStream = source.getInputStream();
            } else if (mUri != null) {
                mInputStream = mContext.getContentResolver().openInputStream(mUri);
            } else if (zipPath != null){
                zipFile = new ZipFile(zipPath);
                ZipEntry zipEntry = zipFile.getEntry(mPath) ;
                mInputStream = zipFile.getInputStream(zipEntry) ;
            } else if (mPath != null) {
                mInputStream = new FileInputStream(mPath);
            } else if (byteStream != null) {
                byteStream.reset();
                mInputStream = byteStream;
            }
        } catch (Exception e) {
        }

        // Byte-array streams are returned bare because they already read from memory; every other
        // stream gets a 16 * 1024 = 16384-byte buffer.
        if (mInputStream == null || mInputStream instanceof ByteArrayInputStream) {
            // do nothing
        } else {
            mInputStream = new BufferedInputStream(mInputStream, 16 * 1024);
        }
        return mInputStream;
    }

    public void close() {
        try {
            if (mInputStream != null) {
                mInputStream.close();
            }
            if (zipFile != null) {
                zipFile.close();
            }
        } catch (IOException e) {
        }

    }
}
