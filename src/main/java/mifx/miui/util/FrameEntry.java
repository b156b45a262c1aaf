/*
 * Record of an index, a maximum index and an offset; read builds one from a DataInput.
 */
package mifx.miui.util;

import java.io.DataInput;
import java.io.IOException;

class FrameEntry {
    FrameEntry(int _index, int _maxIndex, long _offset) {
        index = _index;
        mMaxIndex = _maxIndex;
        mOffset = _offset;
    }

    /**
     * Fields are read in fixed order, two big-endian ints then a long, 16 bytes per record.
     */
    static FrameEntry read(DataInput file) throws IOException {
        int index = file.readInt();
        int maxIndex = file.readInt();
        long offset = file.readLong();
        return new FrameEntry(index, maxIndex, offset);
    }

    int index;
    int mMaxIndex;
    long mOffset;
}
