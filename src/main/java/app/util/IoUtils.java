package app.util;

import android.database.Cursor;

public class IoUtils {
    /**
     * Closes a stream, reader, cursor or other resource, ignoring null and any failure to close.
     */
    public static void closeQuietly(AutoCloseable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                // Nothing can be done about a failed close.
            }
        }
    }

    public static void closeCursor(Cursor cursor) {
        closeQuietly(cursor);
    }

    public static void close(Cursor cursor) {
        closeQuietly(cursor);
    }
}
