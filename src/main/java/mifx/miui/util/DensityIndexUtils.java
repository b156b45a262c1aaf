/*
 * Shared helpers for parsing index files: a reader for signed integers of a chosen byte width, and
 * an error logger that writes to standard error with a fixed prefix.
 */
package mifx.miui.util;

import java.io.DataInput;
import java.io.IOException;

public abstract class DensityIndexUtils {

    static long readSized(DataInput reader, int sizeOfOffset) throws IOException {
        final long result;

        // Each width reads a signed value that is sign-extended into the long, so a 1-byte 0xFF
        // gives -1, not 255. Widths other than 1, 2, 4 or 8 throw IOException.
        switch (sizeOfOffset) {
            case 1:
                result = reader.readByte();
                break;
            case 2:
                result = reader.readShort();
                break;
            case 4:
                result = reader.readInt();
                break;
            case 8:
                result = reader.readLong();
                break;
            default:
                throw new IOException("Unsupport size " + sizeOfOffset);
        }

        return result;
    }

    static void loge(String message) {       
        System.err.println("DensityIndexFile: " + message);
    }
}
