/*
 * Runs one ImageWorker cache operation off the UI thread: an Integer code in the first parameter
 * picks clear (0), trim memory (1), flush (2) or close (3).
 */
package com.xiaomi.common.library.image;

import android.os.AsyncTask;

public class ActionTask extends AsyncTask<Object, Void, Void>{
	final ImageWorker owner;
	protected ActionTask(ImageWorker owner){
		this.owner = owner;
	}

	@Override
	protected Void doInBackground(Object... params) {
		// params[0] selects the cache action to run
		switch ((Integer) params[0]) {
        case 0:
        	owner.clearCache();
            break;
        case 1:
        	owner.trimMemoryCache();
            break;
        case 2:
        	owner.flushCache();
            break;
        case 3:
        	owner.closeCache();
            break;
        // Any other code does nothing, and the task returns null either way.
        default:
            break;
		}
		return null;
	}
}
