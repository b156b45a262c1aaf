/*
 * Handles uncaught exceptions by reporting each one to CrashReporter, then passing the same thread
 * and throwable to the earlier handler when one was chained in.
 */
package com.xiaomi.mms.channel;

/*package*/ class CrashHandler implements Thread.UncaughtExceptionHandler {

	private final Thread.UncaughtExceptionHandler previousHandler;

	public CrashHandler() {
		previousHandler = null;
	}

	public CrashHandler(Thread.UncaughtExceptionHandler previousHandler) {
		this.previousHandler = previousHandler;
	}
	
	@Override
	public void uncaughtException(Thread thread, Throwable t) {
		CrashReporter.report(thread, t);

		if (previousHandler != null)
			previousHandler.uncaughtException(thread, t);
	}
}
