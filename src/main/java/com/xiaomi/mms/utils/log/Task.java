/*
 * Unit of background work: process runs on WorkerThread, and the two hooks run on the main thread.
 */
package com.xiaomi.mms.utils.log;

/**
 * 请不要在这里执行与UI的交互操作。如果需要，把onPostExecute放到ui线程去执行
 */

public abstract class Task {

    public void onPreExecute() {
    }

    public void onPostExecute() {
    }

    public abstract void process();
}
