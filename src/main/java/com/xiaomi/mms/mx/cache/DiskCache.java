package com.xiaomi.mms.mx.cache;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Files in one directory, one per key, bounded in total bytes: the least recently used go first.
 * A journal keeps the entries and their order across runs, one line per operation: "DIRTY key"
 * when an edit starts, "CLEAN key length" when it is committed, "REMOVE key" and "READ key". An
 * edit that never finished is dropped on the next open. Once the journal holds mostly stale lines
 * it is rebuilt from the entries.
 */
public class DiskCache {
    static final String JOURNAL_HEADER = "mx.cache.DiskCache 1";
    private static final int REBUILD_OPS = 2000;

    private final File directory;
    private final File journalFile;
    private final long maxSize;
    private long size;
    final LinkedHashMap<String, Entry> lruEntries = new LinkedHashMap<String, Entry>(0, 0.75f, true);
    Writer writer;
    int opCount;
    private final ExecutorService executor = new ThreadPoolExecutor(0, 1, 60L, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>());
    private final TrimCacheCallable cleanup = new TrimCacheCallable(this);

    protected DiskCache(File directory, long maxSize) throws IOException {
        this.directory = directory;
        this.journalFile = new File(directory, "journal");
        this.maxSize = maxSize;
        if (journalFile.exists()) {
            readJournal();
        }
        rebuild();
    }

    private void readJournal() throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(journalFile), "UTF-8"));
        try {
            if (!JOURNAL_HEADER.equals(reader.readLine())) {
                return;
            }
            String line;
            while ((line = reader.readLine()) != null) {
                String[] parts = line.split(" ");
                Entry entry = lruEntries.get(parts[1]);
                if (parts[0].equals("REMOVE")) {
                    lruEntries.remove(parts[1]);
                    continue;
                }
                if (entry == null) {
                    entry = new Entry(directory, parts[1]);
                    lruEntries.put(entry.key, entry);
                }
                if (parts[0].equals("DIRTY")) {
                    entry.currentEditor = new Editor(this, entry);
                } else if (parts[0].equals("CLEAN")) {
                    entry.currentEditor = null;
                    entry.readable = true;
                    entry.length = Long.parseLong(parts[2]);
                }
            }
        } catch (RuntimeException e) {
            // a line cut short by a crash: keep what was read before it
        } finally {
            reader.close();
        }
        for (Entry entry : new ArrayList<Entry>(lruEntries.values())) {
            if (entry.currentEditor == null) {
                size += entry.length;
            } else {
                entry.getCleanFile(0).delete();
                entry.getDirtyFile(0).delete();
                lruEntries.remove(entry.key);
            }
        }
    }

    /** Writes a fresh journal holding only the current entries. */
    synchronized void rebuild() throws IOException {
        if (writer != null) {
            writer.close();
        }
        File rebuilt = new File(directory, "journal.tmp");
        Writer out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(rebuilt), "UTF-8"));
        try {
            out.write(JOURNAL_HEADER + "\n");
            for (Entry entry : lruEntries.values()) {
                out.write(entry.currentEditor != null ? "DIRTY " + entry.key + "\n"
                        : "CLEAN " + entry.key + " " + entry.length + "\n");
            }
        } finally {
            out.close();
        }
        if (!rebuilt.renameTo(journalFile)) {
            throw new IOException("cannot replace " + journalFile);
        }
        writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(journalFile, true), "UTF-8"));
    }

    boolean needsRebuild() {
        return opCount >= REBUILD_OPS && opCount >= lruEntries.size();
    }

    private void journal(String line) throws IOException {
        writer.write(line + "\n");
        writer.flush();
    }

    private void cleanUpIfNeeded() {
        if (size > maxSize || needsRebuild()) {
            executor.submit(cleanup);
        }
    }

    /** The committed value under the key, or null. */
    public synchronized StreamEntry getEntry(String key) throws IOException {
        Entry entry = lruEntries.get(key);
        if (entry == null || !entry.readable) {
            return null;
        }
        StreamEntry snapshot;
        try {
            snapshot = new StreamEntry(new FileInputStream(entry.getCleanFile(0)));
        } catch (FileNotFoundException e) {
            return null; // deleted behind the cache's back
        }
        opCount++;
        journal("READ " + key);
        cleanUpIfNeeded();
        return snapshot;
    }

    /** The path of the committed value under the key, or null. */
    public synchronized String getFilePath(String key) {
        Entry entry = lruEntries.get(key);
        return entry != null && entry.readable ? entry.getCleanFile(0).getPath() : null;
    }

    public File getDirectory() {
        return directory;
    }

    /** Starts a write of the key's value, or returns null while another write of it is open. */
    public synchronized Editor edit(String key) throws IOException {
        Entry entry = lruEntries.get(key);
        if (entry == null) {
            entry = new Entry(directory, key);
            lruEntries.put(key, entry);
        } else if (entry.currentEditor != null) {
            return null;
        }
        Editor editor = new Editor(this, entry);
        entry.currentEditor = editor;
        journal("DIRTY " + key);
        return editor;
    }

    synchronized void completeEdit(Editor editor, boolean success) throws IOException {
        Entry entry = editor.entry;
        if (entry.currentEditor != editor) {
            throw new IllegalStateException();
        }
        File dirty = entry.getDirtyFile(0);
        boolean committed = success && dirty.exists();
        if (committed) {
            File clean = entry.getCleanFile(0);
            clean.delete();
            dirty.renameTo(clean);
            size += clean.length() - entry.length;
            entry.length = clean.length();
            entry.readable = true;
        } else {
            dirty.delete();
        }
        entry.currentEditor = null;
        opCount++;
        if (entry.readable) {
            journal("CLEAN " + entry.key + " " + entry.length);
        } else {
            lruEntries.remove(entry.key);
            journal("REMOVE " + entry.key);
        }
        cleanUpIfNeeded();
    }

    /**
     * Drops the key's committed value, unless a write of it is open. With cleanUp, the journal is
     * rebuilt in the background once it holds mostly stale lines.
     */
    public synchronized boolean remove(String key, boolean cleanUp) throws IOException {
        Entry entry = lruEntries.get(key);
        if (entry == null || entry.currentEditor != null) {
            return false;
        }
        entry.getCleanFile(0).delete();
        size -= entry.length;
        lruEntries.remove(key);
        opCount++;
        journal("REMOVE " + key);
        if (cleanUp) {
            cleanUpIfNeeded();
        }
        return true;
    }

    /** Removes the least recently used entries until the cache fits its size. */
    synchronized void trimToSize() throws IOException {
        for (Entry entry : new ArrayList<Entry>(lruEntries.values())) {
            if (size <= maxSize) {
                break;
            }
            remove(entry.key, false);
        }
    }
}
