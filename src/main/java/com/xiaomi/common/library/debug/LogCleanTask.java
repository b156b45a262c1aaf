/*
 * Runnable that runs DebugLog.clearOldLogs whenever the thread pool fires it.
 */
package com.xiaomi.common.library.debug;

final class LogCleanTask implements Runnable {
    @Override
    public void run() {
        DebugLog.clearOldLogs();
    }
}
