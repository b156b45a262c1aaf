/*
 * Holds one update offer from the server: target version, remark, full download URL and an
 * optional patch URL, size and hash for the patched result. parse fills it from the reply's data
 * object, and isIncremental decides whether the controller downloads the patch or the full APK.
 */
package com.xiaomi.mms.gray.upgrade;

import android.text.TextUtils;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class UpgradeApkInfo {
    /**
     * -1 means no patch size was given; getUpgradeMessage then leaves the remark as it is.
     */
    public int additionalSize = -1;
    public String additionalUrl;
    public String downloadUrl;
    public String fullHash;
    public String remark;
    public int toVersion = -1;

    public boolean isIncremental() {
        // A patch is used only when both its URL and the hash to check the patched APK against are
        // non-empty.
        return (TextUtils.isEmpty(this.additionalUrl) || TextUtils.isEmpty(this.fullHash)) ? false : true;
    }

    public static UpgradeApkInfo parse(JSONObject jsonObject) {
        UpgradeApkInfo upgradeApkInfo = null;
        if (jsonObject != null) {
            // toVersion, remark and downloadUrl are required; a missing one throws, is logged, and
            // the half-filled object is still returned.
            try {
                upgradeApkInfo = new UpgradeApkInfo();
                upgradeApkInfo.toVersion = jsonObject.getInt("toVersion");
                upgradeApkInfo.remark = jsonObject.getString("remark");
                upgradeApkInfo.additionalUrl = jsonObject.optString("additionalUrl");
                upgradeApkInfo.additionalSize = jsonObject.optInt("additionalSize", -1);
                upgradeApkInfo.fullHash = jsonObject.optString("fullHash");
                upgradeApkInfo.downloadUrl = jsonObject.getString("downloadUrl");
            } catch (JSONException e) {
                Log.d("UpgradeApkInfo", "Bad json ");
            }
        }
        return upgradeApkInfo;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("AppVersion : ").append(this.toVersion).append("AppApkPath : ").append(this.downloadUrl).append("UpgradeMessage : ").append(this.remark).append("IncrementalURL : ").append(this.additionalUrl).append("IncrementSize : ").append(this.additionalSize).append("FullApkHash : ").append(this.fullHash);
        return sb.toString();
    }
}
