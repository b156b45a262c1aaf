/*
 * Loads the patcher_jni native library when the class is first used and exposes its applyPatch
 * routine.
 */
package com.xiaomi.mms.gray.utils;

public class Patcher {
    static {
        System.loadLibrary("patcher_jni");
    }
    public native int applyPatch(String oldPath, String newPath, String patchPath);
}
