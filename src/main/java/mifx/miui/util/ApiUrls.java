/*
 * Holds service endpoint URLs as constants; the holiday and public-key URLs choose their file name
 * from DeviceInfo.isMiuiSecure once, when the class is initialized.
 */
package mifx.miui.util;

import mifx.miui.device.DeviceInfo;

// Service endpoint URLs

public class ApiUrls {

    private static final String BASE_URL = "http://sys.api.service.example";

    public static final String URL = BASE_URL + "/cspmisc/service/version";
    public static final String HOLIDAY_URL = "http://sys.api.service.example/holiday/" + (DeviceInfo.isMiuiSecure ? "exp_holiday.jsp" : "holiday.jsp");

    public static final String MDB_PUB_KEY_URL = "http://sys.api.service.example/mdb_pub/" + (DeviceInfo.isMiuiSecure ? "exp_mdb_pub.key" : "mdb_pub.key");

    /**
     * Returns the shared host prefix that URL is built on.
     */
    public static String getBaseUrl() {
        return BASE_URL;
    }
}
