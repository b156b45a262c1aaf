/*
 * Callback for progress reports as a total and a finished count.
 */
package com.xiaomi.mms.feature.conclusion;

public interface ProgressListener {
	void update(int total, int finished);
}
