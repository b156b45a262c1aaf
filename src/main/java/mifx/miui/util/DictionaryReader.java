package mifx.miui.util;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import app.context.AppContext;

/**
 * Reads an IDF dictionary from the app's files directory. After the IndexFile header, each kind
 * (a top entry) is a FileIndex at its offset: an int count and that many column FileEntries,
 * then an int count and that many FrameEntries, row ranges [index, maxIndex) at their offsets. A
 * column of a frame sits at the frame's offset plus the column's: an int count, then the value
 * table FileEntry.readValue reads.
 */
class DictionaryReader {
    private final RandomAccessFile mFile;
    private final FileIndex[] mKinds;

    DictionaryReader(String fileName) throws IOException {
        mFile = new RandomAccessFile(new File(AppContext.getAppContext().getFilesDir(), fileName), "r");
        IndexFile index = IndexFile.read(mFile);
        mKinds = new FileIndex[index.entries.length];
        for (int i = 0; i < mKinds.length; i++) {
            mFile.seek(index.entries[i].mOffset);
            FileIndex kind = new FileIndex();
            kind.blocks = new FileEntry[mFile.readInt()];
            for (int j = 0; j < kind.blocks.length; j++) {
                kind.blocks[j] = FileEntry.readEntry(mFile);
            }
            kind.count = mFile.readInt();
            kind.entries = new FrameEntry[kind.count];
            for (int j = 0; j < kind.count; j++) {
                kind.entries[j] = FrameEntry.read(mFile);
            }
            mKinds[i] = kind;
        }
    }

    /**
     * The value in a column of a row of a kind; null when no frame holds the row or the file
     * cannot be read there.
     */
    synchronized Object lookup(int kind, int row, int column) {
        FileIndex index = mKinds[kind];
        try {
            for (FrameEntry frame : index.entries) {
                if (row >= frame.index && row < frame.mMaxIndex) {
                    FileEntry block = index.blocks[column];
                    mFile.seek(frame.mOffset + block.mOffset);
                    mFile.readInt();
                    return block.readValue(mFile, row - frame.index);
                }
            }
        } catch (IOException e) {
            DensityIndexUtils.loge("lookup failed: " + e);
        }
        return null;
    }

    void close() throws IOException {
        mFile.close();
    }
}
