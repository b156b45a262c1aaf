/*
 * Holds one pattern slot's file name, resolved path, observer and stored-pattern flag, shared by
 * LockPatternUtils and its observer.
 */
package mifx.miui.lockpattern;

import android.os.FileObserver;

import java.util.concurrent.atomic.AtomicBoolean;

public class PatternFileState {

    /**
     * Atomic because the observer's thread writes it while callers read it.
     */
    public final AtomicBoolean hasPattern = new AtomicBoolean(false);
    public String fileName;
    public String filePath;
    public String mTag;
    public FileObserver observer;

    public PatternFileState(String tag, String name) {
        mTag = tag;
        fileName = name;
    }
}
