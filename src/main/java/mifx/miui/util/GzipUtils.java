/*
 * Compresses and decompresses whole byte arrays with gzip, entirely in memory.
 */
package mifx.miui.util;

import app.util.IoUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Gzip utilities.
 */
public final class GzipUtils {

    private GzipUtils() {

    }

    /**
     * Closing the GZIPOutputStream in the finally block writes the gzip trailer into baos.
     * toByteArray is therefore called only after the close; read earlier, the output would be
     * incomplete. Closing the ByteArrayOutputStream leaves its contents intact.
     */
    public static byte[] encode(byte[] ary) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        GZIPOutputStream gzip = null;
        try {
            gzip = new GZIPOutputStream(baos);
            gzip.write(ary);
        } finally {
            IoUtils.closeQuietly(gzip);
            IoUtils.closeQuietly(baos);
        }

        return baos.toByteArray();
    }

    /**
     * Input that does not start with a gzip header makes the GZIPInputStream constructor throw an
     * IOException.
     */
    public static byte[] decode(byte[] ary) throws IOException {
        ByteArrayInputStream bais = new ByteArrayInputStream(ary);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        GZIPInputStream gzip = null;
        try {
            gzip = new GZIPInputStream(bais);
            byte[] buf = new byte[512];
            int n = 0;
            // Reads 512-byte chunks until read returns -1. A zero-length read writes nothing but
            // does not end the loop.
            do {
                n = gzip.read(buf);
                if (n > 0) {
                    baos.write(buf, 0, n);
                }
            } while (n >= 0);
        } finally {
            IoUtils.closeQuietly(gzip);
            IoUtils.closeQuietly(bais);
            IoUtils.closeQuietly(baos);
        }
        return baos.toByteArray();
    }

}
