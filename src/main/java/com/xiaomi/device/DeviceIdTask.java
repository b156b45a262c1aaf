/*
 * Loads the device id from preferences into DeviceIdentifier's static cache. If the stored value
 * is empty, it generates a new id and saves it.
 */
package com.xiaomi.device;

import android.content.Context;
import android.text.TextUtils;

class DeviceIdTask implements Task {
	private Context mContext;

	public DeviceIdTask(Context context) {
		this.mContext = context;
	}

	@Override
	public void execute() {
		String deviceId = PrefsHelper.getString2(this.mContext,
				"device_id", "");
		if (TextUtils.isEmpty(deviceId)) {
			DeviceIdentifier.deviceId = DeviceIdentifier
					.generateDeviceId(this.mContext);
			// Saved so that later runs reuse the same id instead of hashing again.
			PrefsHelper.putString(this.mContext, "device_id",
					DeviceIdentifier.deviceId);
		} else {
			DeviceIdentifier.deviceId = deviceId;
		}
	}
}
