package com.xiaomi.common.library.util;

import android.os.Build;

public class DeviceInfo {
    /**
     * The device and system build, one "name: value" line each, for the head of a log file.
     */
    public static String getDeviceInfo() {
        return "+++ model: " + Build.MANUFACTURER + " " + Build.MODEL
                + "\n+++ device: " + Build.DEVICE
                + "\n+++ release: " + Build.VERSION.RELEASE + " (sdk " + Build.VERSION.SDK_INT + ")"
                + "\n+++ build: " + Build.FINGERPRINT;
    }
}
