/*
 * Sends verbose and error messages to the Android log under tag "MI_STAT", but only while the
 * static debugEnabled flag is true; it starts false.
 */
package com.xiaomi.device;

import android.util.Log;

public class Logger2
{

	private static boolean debugEnabled = false;

	public void verbose(String s)
	{
		if (debugEnabled)
		{
			Log.v("MI_STAT", s);
		}
	}

	public void error(String s, Throwable throwable)
	{
		if (debugEnabled)
		{
			Log.e("MI_STAT", s, throwable);
		}
	}


}
