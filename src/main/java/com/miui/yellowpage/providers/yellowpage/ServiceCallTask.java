/*
 * Captures a context, path and timestamp at construction so that handleUpdate can run later with
 * them on whichever thread executes the task.
 */
package com.miui.yellowpage.providers.yellowpage;

import android.content.Context;

class ServiceCallTask implements Runnable {
    
    final YellowPageUpdateService service;
    final String path;
    final Context context;
    final long timestamp;
    
    ServiceCallTask(YellowPageUpdateService service, Context context, String path, long timestamp) {
        this.service = service;
        this.context = context;
        this.path = path;
        this.timestamp = timestamp;
    }
    
    @Override
    public void run() {
        service.handleUpdate(context, path, timestamp);
    }
}
