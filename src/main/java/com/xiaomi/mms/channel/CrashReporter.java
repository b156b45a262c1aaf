/*
 * Reports app crashes to a per-user endpoint. install sets a chaining CrashHandler as the default
 * uncaught-exception handler and keeps the context. report and reportException turn a throwable
 * into form parameters, post them through ReportTask and wait for the post to finish. The static
 * installed flag and mContext are shared state, so install must run before any report; until it
 * does, reports return without doing anything. In debug, RC and test builds, an out-of-memory
 * crash also writes a heap dump first.
 */
package com.xiaomi.mms.channel;

import android.content.Context;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.xiaomi.channel.tools.AsyncTaskUtils;
import com.xiaomi.common.library.device.DeviceUtils;
import com.xiaomi.channel.base.preference.PreferenceLogger;
import com.xiaomi.mms.gray.upgrade.BuildFlags;
import com.xiaomi.mms.utils.log.LogHelper;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;

import selterix.util.UserAccountManager;
import mifx.miui.util.CommonUtils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CrashReporter {
	private static boolean installed = false;
	/**
	 * Resolved once, when the class loads, from the external storage directory.
	 */
	public static final String heapDumpPath = Environment
			.getExternalStorageDirectory() + "/MmsLite/logs/dump.hprof";
	static Context mContext;
	
	public static void install(Context context,
			boolean replaceDefaultHandler) {
		installed = true;

		Thread.UncaughtExceptionHandler eh = Thread
				.getDefaultUncaughtExceptionHandler();

		// A CrashHandler that is already in place is left alone unless replacement is asked for,
		// so repeat calls don't stack handlers. When replacing, the old handler is dropped rather
		// than chained. mContext is only updated in the branch that installs a handler.
		if (!(eh instanceof CrashHandler) || replaceDefaultHandler) {
			Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(
					(replaceDefaultHandler ? null : eh)));
			mContext = context;
		}
	}

	public static void report(Thread thread, Throwable throwable) {
		reportException(thread, throwable, 0, null);
	}

	public static void reportException(Thread thread,
			Throwable throwable, int command, String info) {
		if (!installed)
			return;
		
		// Avoid null-pointer error.
		if (throwable == null)
			throw new IllegalArgumentException("the throwable is null.");
		// A trace with no frames is skipped, because the exception and exception_method fields
		// below read frame 0.
		if (throwable.getStackTrace() == null
				|| throwable.getStackTrace().length == 0)
			return;

		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		throwable.printStackTrace(pw);
		String content = sw.toString();
		
		LogHelper.error("fatal exception: " + content);
		
		TelephonyManager telephonyManager = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);

		String uuid = UserAccountManager.getInstance(mContext).getUuid();
		// A null or empty uuid becomes "0", so the URL path still has a user segment.
		if (TextUtils.isEmpty(uuid)) {
			uuid = "0";
		}

		PreferenceLogger.logDefaultPreferences(mContext);

		// A dump happens only in these builds, and dumpHeap further limits it to out-of-memory
		// failures.
		if (BuildFlags.DEBUG || BuildFlags.RC_BUILD ||
				BuildFlags.TEST_BUILD) {
			dumpHeap(throwable);
		}

		String url = String.format(
				"https://api.chat.example/backyard/v2/user/%s/exception/app",
				uuid);
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		String exceptionContent = content;
		// Only the first 5000 characters of the trace are sent; a 7000-character trace loses its
		// last 2000.
		if (exceptionContent.length() > 5000)
			exceptionContent = exceptionContent.substring(0, 5000);
		params.add(new BasicNameValuePair("uuid", uuid));
		params.add(new BasicNameValuePair("deviceId", DeviceUtils
				.getDeviceId(mContext)));
		params.add(new BasicNameValuePair("content", exceptionContent));
		params.add(new BasicNameValuePair("appid", "YOUR_APP_ID"));
		params.add(new BasicNameValuePair("os", "1"));
		params.add(new BasicNameValuePair("packageName", "com.xiaomi.channel.android"));
		// Both exception fields come from the top frame of the throwable itself, not from its
		// cause.
		params.add(new BasicNameValuePair("exception", throwable
				.getStackTrace()[0].getClassName()));
		params.add(new BasicNameValuePair("exception_method", throwable
				.getStackTrace()[0].getMethodName()));
		params.add(new BasicNameValuePair("osVersion", String
				.valueOf(Build.VERSION.SDK_INT)));
		String model = TextUtils.isEmpty(Build.MODEL) ? "" : Build.MODEL;
		params.add(new BasicNameValuePair("model", model));
		params.add(new BasicNameValuePair("channel", "8007"));
		// With version code 123 this yields "a-8007-123-x1".
		params.add(new BasicNameValuePair("miVersion", String.format("a-%s-%d-x%d",
				"8007",
				CommonUtils.getVersionCode(mContext), 1)));
		params.add(new BasicNameValuePair("meta", ""));
		// The post runs on a background task, and this method waits for it, so the handler chained
		// after this one cannot end the process before the report is sent.
		ReportTask task = new ReportTask(url, params);
		AsyncTaskUtils.executeDefault(task, new Void[0]);
		try {
			task.get();
		} catch (Exception e) {
			// A failed post is logged by the task. The crash goes on to the chained handler.
		}

	}

	/**
	 * Does nothing unless isOutOfMemory finds an OutOfMemoryError. A failed dump is logged and
	 * swallowed, so the report still gets sent.
	 */
	public static void dumpHeap(Throwable throwable) {
		if (isOutOfMemory(throwable)) {
			try {
				Debug.dumpHprofData(heapDumpPath);
			} catch (Exception e) {
				LogHelper.logException(e);
			}
		}
	}

	/**
	 * Walks the cause chain recursively. An IllegalStateException caused by an OutOfMemoryError
	 * returns true, and a chain that ends in a null cause returns false.
	 */
	public static boolean isOutOfMemory(Throwable throwable) {
		if (throwable instanceof OutOfMemoryError) {
			return true;
		} else {
			Throwable cause = throwable.getCause();
			if (cause != null) {
				return isOutOfMemory(cause);
			}
		}
		return false;
	}
}
