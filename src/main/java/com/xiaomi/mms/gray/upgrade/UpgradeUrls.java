/*
 * Builds the gray-upgrade endpoint, choosing the host by BuildFlags.TEST_BUILD; UPGRADE_URL keeps
 * one %s that requestUpdateInfo fills with the device uuid.
 */
package com.xiaomi.mms.gray.upgrade;

public interface UpgradeUrls {
    public static final String TEST_HOST = (BuildFlags.TEST_BUILD ? "10.237.12.2" : "api.preview.chat.example");
    public static final String HOST = (BuildFlags.TEST_BUILD ? TEST_HOST : "api.chat.example");
    public static final String BASE_URL = String.format("http://%s/v2", HOST);
    public static final String UPGRADE_URL = (BASE_URL + "/user/%s/grayupgarde");
}
