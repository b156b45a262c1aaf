/*
 * Exposes one tracked progress value as a one-row, one-column cursor named "progress", which the
 * transmission progress provider returns from query. Only getInt carries data; the other typed
 * getters return fixed zero or null values whatever the column.
 */
package com.xiaomi.channel.providers;

import android.database.AbstractCursor;

class ProgressCursor extends AbstractCursor {
    final int progress;
    final TransmissionProgressProvider provider;

    ProgressCursor(TransmissionProgressProvider provider, int progress) {
        super();
        this.provider = provider;
        this.progress = progress;
    }

    public String[] getColumnNames() {
        return new String[]{"progress"};
    }

    public int getCount() {
        return 1;
    }

    public double getDouble(int column) {
        return 0.0;
    }

    public float getFloat(int column) {
        return 0f;
    }

    /**
     * Ignores the column index, so any column reads the stored progress.
     */
    public int getInt(int column) {
        return this.progress;
    }

    public long getLong(int column) {
        return 0;
    }

    public short getShort(int column) {
        return 0;
    }

    public String getString(int column) {
        return null;
    }

    public boolean isNull(int column) {
        return false;
    }
}
