/*
 * Runs a Task's onPreExecute and onPostExecute on the looper it is built with, which TaskExecutor
 * sets to the main looper.
 */
package com.xiaomi.mms.utils.log;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 在主线程中回调Task的onPreExecute和onPostExecute
 */
class MainThreadHandler extends Handler {

   final TaskExecutor executor;

    MainThreadHandler(TaskExecutor taskExecutor, Looper looper) {
        super(looper);
        this.executor = taskExecutor;
    }


    @Override
    public void handleMessage(Message message) {
        final Task task = (Task) message.obj;
        // Codes 0 and 1 match the messages WorkerThread sends before and after process(); any
        // other code is ignored.
        switch (message.what) {
            case 0:
                task.onPreExecute();
                break;
            case 1:
                task.onPostExecute();
                break;
        }
        super.handleMessage(message);
    }
}
