/*
 * Shuts down file logging. It drains any queued lines to the file, then detaches logQueue and
 * logWriter from DebugLog. Finally it writes a footer with the stop time, package, process and
 * IDs, then flushes and closes the file.
 */
package com.xiaomi.common.library.debug;

import android.os.Process;

import com.xiaomi.common.library.util.PackageUtils;
import com.xiaomi.common.library.util.ProcessUtils;
import com.xiaomi.common.library.util.TypedValueFactory;

import java.io.PrintWriter;

final class LogStopTask implements Runnable {
    @Override
    public void run() {
        try {
            // This final flush reposts LogFlushTask, but that later run finds logWriter null and
            // does nothing.
            DebugLog.flushTask.run();
        } catch (Exception ignored) {
        }

        // Nulling the queue first makes writeLog stop queueing before the writer is closed.
        DebugLog.logQueue = null;

        PrintWriter ps = null;
        try {
            ps = DebugLog.logWriter;
            DebugLog.logWriter = null;

            if (null != ps) {
                String packageName = PackageUtils.getPackageName();
                String processName = ProcessUtils.getProcessName();
                int processID = Process.myPid();
                int userID = Process.myUid();
                String stopTime = TypedValueFactory.formatCurrentTime();
                ps.println("--- LOG stop @ " + stopTime);
                ps.println("--- packageName: " + packageName);
                ps.println("--- processName: " + processName);
                ps.println("--- processID: " + processID);
                ps.println("--- userID: " + userID);
                ps.println();
                ps.flush();
                ps.close();
            }
        } catch (Exception ignored) {
        } finally {
            DebugLog.logWriter = null;
            DebugLog.logQueue = null;
        }
    }
}
