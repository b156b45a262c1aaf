/*
 * Describes one typed entry of a binary file and reads its value through a RandomAccessFile.
 * readEntry parses the header: four bytes (type, flags, count size, offset size) followed by a
 * long offset. Types 0–3 are a single byte, short, int or long read at the current position. Types
 * 4–8 are tables: readValues reads an int count, then readValue follows one offset slot per item
 * to a sized string, byte array, or short, int or long array. One static scratch buffer, passed
 * out by obtainBuffer and returned by recycleBuffer, serves string decoding.
 */
package mifx.miui.util;

import java.io.DataInput;
import java.io.IOException;
import java.io.RandomAccessFile;

class FileEntry {

    static byte[] sBuffer = new byte[1024];

    /**
     * Hands out the shared buffer and sets sBuffer to null, so no other thread gets the same array
     * until it is recycled. A missing or too-short buffer is replaced by a new one of exactly size
     * bytes; for example, with the initial 1024-byte buffer, obtainBuffer(2000) allocates 2000
     * bytes.
     */
    static byte[] obtainBuffer(int size) {
        synchronized (FileEntry.class) {
            if (sBuffer == null || sBuffer.length < size) {
                sBuffer = new byte[size];
            }
            byte[] ret = sBuffer;
            sBuffer = null;
            return ret;
        }
    }

    /**
     * Keeps the returned array only if the slot is empty or the array is longer than the one held.
     * The pool therefore holds at most one buffer and grows toward the largest size seen; null is
     * ignored.
     */
    static void recycleBuffer(byte[] buffer) {
        synchronized (FileEntry.class) {
            if (buffer != null) {
                if (sBuffer == null || sBuffer.length < buffer.length) {
                    sBuffer = buffer;
                }
            }
        }
    }

    byte type;

    byte flags;
    byte countSize;
    byte offsetSize;
    long mOffset;

    FileEntry(byte type, byte flags, byte countSize, byte offsetSize, long offset) {
        this.type = type;
        this.flags = flags;
        this.countSize = countSize;
        this.offsetSize = offsetSize;
        this.mOffset = offset;
    }

    static FileEntry readEntry(DataInput input) throws IOException {
        byte type = input.readByte();
        byte flags = input.readByte();
        byte countSize = input.readByte();
        byte offsetSize = input.readByte();
        long offset = input.readLong();
        FileEntry entry = new FileEntry(type, flags, countSize, offsetSize, offset);
        return entry;
    }

    /**
     * Expects f to be positioned at the start of the offset table. The slot for index is at start
     * + index * offsetSize; for example, with offsetSize 4 and index 3 it is read 12 bytes past
     * start.
     */
    Object readValue(RandomAccessFile f, int index) throws IOException {
        Object result = null;
        byte[] buffer = null;
        long start = f.getFilePointer();
        if (index != 0) {
            long pos = index * offsetSize;
            pos += start;
            f.seek(pos);
        }
        // The value read from the slot is added to the table start, not to the file start, to find
        // the item.
        f.seek(start + DensityIndexUtils.readSized(f, offsetSize));
        switch (type) {
            case 4:
                int size = (int) DensityIndexUtils.readSized(f, countSize);
                buffer = obtainBuffer(size);
                f.readFully(buffer, 0, size);
                // Only the first size bytes are decoded, because the shared buffer may be longer.
                // The platform default charset is used.
                result = new String(buffer, 0, size);
                break;

            case 5:
                size = (int) DensityIndexUtils.readSized(f, countSize);
                byte[] bytes = new byte[size];
                f.readFully(bytes);
                result = bytes;
                break;

            case 6:
                int count = (int) DensityIndexUtils.readSized(f, countSize);
                // Array elements are read big-endian, as RandomAccessFile reads all multi-byte
                // values.
                short[] shorts = new short[count];
                for (int i = 0; i < shorts.length; i++) {
                    shorts[i] = f.readShort();
                }
                result = shorts;
                break;

            case 7:
                int count1 = (int) DensityIndexUtils.readSized(f, countSize);
                int[] ints = new int[count1];
                for (int i = 0; i < ints.length; i++) {
                    ints[i] = f.readInt();
                }
                result = ints;
                break;

            case 8:
                int count2 = (int) DensityIndexUtils.readSized(f, countSize);
                long[] longs = new long[count2];
                for (int i = 0; i < longs.length; i++) {
                    longs[i] = f.readLong();
                }
                result = longs;
                break;
        }
        // Only the string case obtains a buffer; for the other types buffer is still null, and
        // recycleBuffer ignores it.
        recycleBuffer(buffer);
        return result;
    }

    /**
     * Returns null for any type outside 0–8.
     */
    Object[] readValues(RandomAccessFile f) throws IOException {
        Object[] ret = null;
        switch (type) {
            case 0:
                byte b = f.readByte();
                ret = new Object[] {
                        b
                };
                break;

            case 1:
                short s = f.readShort();
                ret = new Object[] {
                        s
                };
                break;

            case 2:
                int i = f.readInt();
                ret = new Object[] {
                        i
                };
                break;
            case 3:
                long l = f.readLong();
                ret = new Object[] {
                        l
                };
                break;

            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                // Table types begin with an int item count, followed by the offset table that
                // readValue indexes.
                int count = f.readInt();
                ret = new Object[count];
                long tableStart = f.getFilePointer();
                for (int j = 0; j < count; j++) {
                    // readValue moves the file pointer, so each pass seeks back to the table start
                    // before reading item j.
                    f.seek(tableStart);
                    ret[j] = readValue(f, j);
                }
                break;

            default:
                break;
        }
        return ret;
    }

}
