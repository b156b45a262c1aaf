package com.xiaomi.mms.mx.cache;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * One pending write to an entry of a DiskCache, finished by commit or abort.
 */
public final class Editor {

    final Entry entry;

    final DiskCache cache;

    boolean hasError;

    Editor(DiskCache cache, Entry entry) {
        this.cache = cache;
        this.entry = entry;
    }

    /**
     * Returns an unbuffered output stream to write the value at
     * {@code index}. If the underlying output stream encounters errors
     * when writing to the filesystem, this edit will be aborted when
     * {@link #commit} is called. The returned output stream does not throw
     * IOExceptions.
     */
    public OutputStream newOutputStream(int index) throws FileNotFoundException {
        synchronized (cache) {
            // Only the entry's current editor may write. A finished or replaced editor gets
            // IllegalStateException.
            if (entry.currentEditor != this) {
                throw new IllegalStateException();
            }
            // Writes go to the entry's dirty file, leaving the readable version untouched until
            // commit. IO failures set hasError instead of throwing.
            return new FaultHidingOutputStream(this, new FileOutputStream(entry.getDirtyFile(index)));
        }
    }

    /**
     * Commits this edit. If writing failed, the edit is aborted and the
     * entry is removed instead.
     */
    public void commit() throws IOException {
        // A failed write is discarded and the key removed, so no partial value stays readable.
        if (hasError) {
            cache.completeEdit(this, false);
            cache.remove(entry.key, false); // the previous entry is dirty
        } else {
            cache.completeEdit(this, true);
        }
    }

    /**
     * Aborts this edit.
     */
    public void abort() throws IOException {
        cache.completeEdit(this, false);
    }

}
