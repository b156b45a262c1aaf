/*
 * Keeps process-wide app credentials and the application Context in static fields. init must run
 * before any getter or getVersion is called: until then the getters return null and getVersion
 * would fail on the null Context.
 */
package com.xiaomi.device;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public abstract class AppInfo
{

	private static Context appContext;
	private static String appId;
	private static String appKey;
	private static String appSecret;

	public static void init(Context context, String id, String key, String secret)
	{
		// Stores the application Context, not the caller's, so a passed Activity is not held for
		// the life of the process.
		appContext = context.getApplicationContext();
		appId = id;
		appKey = key;
		appSecret = secret;
	}

	public static Context getApplicationContext()
	{
		return appContext;
	}

	public static String getAppId()
	{
		return appId;
	}

	public static String getAppKey()
	{
		return appKey;
	}

	public static String getAppSecret()
	{
		return appSecret;
	}

	public static String getVersion()
	{
		// result is reused: first as the PackageManager, then as the PackageInfo, then as the
		// version string.
		Object result = appContext.getPackageManager();
		try
		{
			result = ((PackageManager) (result)).getPackageInfo(appContext.getPackageName(), 16384);
			if (result != null)
			{
				result = ((PackageInfo) (result)).versionName;
				return ((String) (result));
			}
		}
		catch (android.content.pm.PackageManager.NameNotFoundException e) { }
		// Reached when the package lookup throws NameNotFoundException or returns no info.
		return null;
	}

}
