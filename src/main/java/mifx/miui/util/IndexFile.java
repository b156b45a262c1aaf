/*
 * Parses an index of frame entries from a DataInput: a 4-byte tag, a version int that must be 1,
 * an entry count, then that many FrameEntry records read in order. A wrong tag or version stops
 * parsing with IOException.
 */
package mifx.miui.util;

import java.io.DataInput;
import java.io.IOException;
import java.util.Arrays;

/* package */ class IndexFile {

    public FrameEntry[] entries;

    private static final byte[] TAG = new byte[] { 'I', 'D', 'F', ' ' };

    public IndexFile(int count) {
        entries = new FrameEntry[count];
    }

    public static IndexFile read(DataInput reader) throws IOException {
        // Check file tag
        byte[] tag = new byte[TAG.length];
        for (int i = 0; i < tag.length; i++) {
            tag[i] = reader.readByte();
        }

        if (!Arrays.equals(tag, TAG)) {
            throw new IOException("File tag unmatched, file may be corrupt");
        }

        // Check file version
        int version = reader.readInt();
        if (version != 1) {
            throw new IOException("File version unmatched, please upgrade your reader");
        }

        // The count comes straight from the input, and a negative value fails when the array is
        // allocated.
        int count = reader.readInt();
        IndexFile index = new IndexFile(count);
        for (int i = 0; i < count; i++) {
            index.entries[i] = FrameEntry.read(reader);
        }

        return index;
    }
}
