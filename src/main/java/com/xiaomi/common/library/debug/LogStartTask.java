/*
 * Opens a new log file for the current process and writes a header naming the package, process,
 * IDs, build hash and device. The file name is built from the start time, user ID, process ID and
 * safe process name. On success it publishes logWriter and logQueue in DebugLog, so writeLog
 * starts queueing lines, and it posts the first LogFlushTask run 15000 ms later. On failure it
 * clears both fields and asks DebugLog to turn file logging off.
 */
package com.xiaomi.common.library.debug;

import android.os.Process;
import android.util.Log;

import com.xiaomi.common.library.storage.StorageUtils;
import com.xiaomi.common.library.ThreadPool;
import com.xiaomi.common.library.util.DeviceInfo;
import com.xiaomi.common.library.util.PackageUtils;
import com.xiaomi.common.library.util.ProcessUtils;
import com.xiaomi.common.library.util.TypedValueFactory;

import java.io.File;
import java.io.PrintWriter;
import java.util.LinkedList;

final class LogStartTask implements Runnable {
    @Override
    public void run() {

        String packageName = PackageUtils.getPackageName();
        String safeProcessName = ProcessUtils.getSafeProcessName();
        String processName = ProcessUtils.getProcessName();
        int processID = Process.myPid();
        int userID = Process.myUid();

        String startTime = TypedValueFactory.formatCurrentTime();
        String compileHash = PackageUtils.getBuildTimeHash();
        // For example, user 10050, process 1234 and safe name app give
        // <startTime>_u-10050_p-1234_app.log.
        String logFileName = startTime + "_u-" + userID + "_p-" + processID + "_" + safeProcessName + ".log";
        File f = new File(StorageUtils.getLogDirectory(), logFileName);

        try {
            DebugLog.logWriter = new PrintWriter(f);
            // The queue is created only after the writer has opened, so writeLog never queues
            // lines with no file to receive them.
            DebugLog.logQueue = new LinkedList<String>();

            DebugLog.logWriter.println("+++ LOG start @ " + startTime);
            DebugLog.logWriter.println("+++ packageName: " + packageName);
            DebugLog.logWriter.println("+++ processName: " + processName);
            DebugLog.logWriter.println("+++ processID: " + processID);
            DebugLog.logWriter.println("+++ userID: " + userID);
            DebugLog.logWriter.println("+++ logFileName: " + f.getPath());

            DebugLog.logWriter.println("+++ compile at: " + compileHash);

            DebugLog.logWriter.println();
            DebugLog.logWriter.println(DeviceInfo.getDeviceInfo());
            DebugLog.logWriter.println();

            ThreadPool.postDelayed(DebugLog.flushTask, 15000);

            Log.e("LOG", "enable file log success @ " + f.getCanonicalPath());
            Log.e("LOG", " ");

        } catch (Exception e) {
            DebugLog.logWriter = null;
            DebugLog.logQueue = null;
            // Runs LogStopTask through the pool, which finds both fields already null and skips
            // the footer.
            DebugLog.setFileLogEnabled(false);

            Log.e("LOG", "Unable to create file log @ " + logFileName, e);
        }
    }
}
