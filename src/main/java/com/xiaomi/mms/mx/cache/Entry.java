package com.xiaomi.mms.mx.cache;

import java.io.File;

/**
 * What a DiskCache knows of one key: the length of its committed value, whether one exists, and
 * the editor writing a new one. Value i lives in "key.i", and is written to "key.i.tmp" first.
 */
final class Entry {
    final String key;
    private final File directory;
    long length;
    boolean readable;
    Editor currentEditor;

    Entry(File directory, String key) {
        this.directory = directory;
        this.key = key;
    }

    File getCleanFile(int index) {
        return new File(directory, key + "." + index);
    }

    File getDirtyFile(int index) {
        return new File(directory, key + "." + index + ".tmp");
    }
}
