package miui.net.micloudrichmedia;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * Immutable result of a finished upload, parsed from the server's JSON reply.
 */
public class UploadResult {
    public final String fileId;
    public final String shareId;
    public final String downloadUrl;
    public final long expireAt;

    private UploadResult(String fileId, String shareId, long expireAt, String downloadUrl) {
        this.fileId = fileId;
        this.shareId = shareId;
        this.expireAt = expireAt;
        this.downloadUrl = downloadUrl;
    }

    /**
     * Missing keys become null and expireAt defaults to 0; the download URL comes from the
     * lowercase key downloadurl. Returns null when fileId and shareId are both empty or absent.
     */
    public static UploadResult fromJson(JSONObject jsonObject) {
        String fileId = jsonObject.optString("fileId", null);
        String shareId = jsonObject.optString("shareId", null);
        String downloadUrl = jsonObject.optString("downloadurl", null);
        long expireAt = jsonObject.optLong("expireAt", 0L);
        return TextUtils.isEmpty(fileId) && TextUtils.isEmpty(shareId) ? null : new UploadResult(fileId, shareId, expireAt, downloadUrl);
    }
}
