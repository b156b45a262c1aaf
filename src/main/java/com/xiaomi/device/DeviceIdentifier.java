/*
 * Builds a device id by SHA-1 hashing the IMEI, Android id and serial, and caches it statically.
 * On a cache miss, getDeviceId submits a DeviceIdTask to TaskExecutor and returns null, so callers
 * must ask again later. That task fills the cache from preferences or by calling generateDeviceId.
 */
package com.xiaomi.device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DeviceIdentifier {
	/**
	 * Written by DeviceIdTask and null until that task has run.
	 */
	static String deviceId;

	public String getDeviceId() {
		if (deviceId != null) {
			return deviceId;
		}
		// Not cached yet: load or generate it in the background
		DeviceIdTask task = new DeviceIdTask(AppInfo.getApplicationContext());
		TaskExecutor.getInstance().submit(task);
		return null;
	}

	@SuppressLint({ "NewApi" })
	public static String generateDeviceId(Context context) {
		String deviceId = null;
		if (0 == 0) {
			String readImei = readImei(context);
			String androidId = null;
			try {
				androidId = Settings.Secure.getString(context.getContentResolver(), "android_id");
			} catch (Throwable localThrowable) {
			}
			// Build.SERIAL is read only above API level 8; on older levels this part is null.
			String serial = Build.VERSION.SDK_INT > 8 ? Build.SERIAL : null;
			// String.valueOf and append write any null part as the text "null", so missing parts
			// still give a repeatable hash.
			deviceId = sha1Hex(new StringBuilder(
					String.valueOf(readImei)).append(androidId)
					.append(serial).toString());
		}
		return deviceId;
	}

	public static String readImei(Context context) {
		String deviceId = null;
		try {
			TelephonyManager telephonyManager = (TelephonyManager) context
					.getSystemService("phone");
			deviceId = telephonyManager.getDeviceId();
			// Retries up to 10 more times, 500 ms apart, so this blocks the calling thread for up
			// to about 5 seconds.
			int count = 10;
			while ((deviceId == null) && (count-- > 0)) {
				try {
					Thread.sleep(500L);
				} catch (InterruptedException localInterruptedException) {
				}
				deviceId = telephonyManager.getDeviceId();
			}
			return deviceId;
		} catch (Throwable localThrowable) {
		}
		return deviceId;
	}

	private static String sha1Hex(String value) {
		if (value != null) {
			try {
				MessageDigest messageDigest = MessageDigest
						.getInstance("SHA1");
				messageDigest.update(getBytes(value));
				// SHA-1 gives 160 bits, so the id is always 40 hex digits.
				return String.format("%1$040X", new BigInteger(
						1, messageDigest.digest()));
			} catch (NoSuchAlgorithmException localNoSuchAlgorithmException) {
			}
		}
		// If SHA1 is unavailable, the unhashed input is returned instead.
		return value;
	}

	private static byte[] getBytes(String value) {
		byte[] bytes = null;
		try {
			bytes = value.getBytes("UTF-8");
		} catch (UnsupportedEncodingException localUnsupportedEncodingException) {
			bytes = value.getBytes();
		}
		return bytes;
	}
}
