/*
 * Builds a GET request that identifies a stored file by type and id. Each parameter value is
 * encoded by CloudCoder with the caller's key, and the request is sent form-encoded. For the
 * mixin2 type, the id is named shareId and /dlrequest is added to the path.
 */
package miui.net.micloudrichmedia;

import com.google.android.collect.Lists;

import java.net.HttpURLConnection;
import java.util.List;

import mifx.miui.net.CloudCoder;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class DownloadUrlRequest2 extends Request {
    protected String mFileId;
    protected String mType;

    public DownloadUrlRequest2(String fileId, String type) {
        this(fileId, type, null);
    }

    public DownloadUrlRequest2(String fileId, String type, String baseUrl) {
        this.mFileId = fileId;
        this.mType = type;
        this.mUrl = baseUrl;
    }

    @Override
    protected List<NameValuePair> getParams(String key) {
        List<NameValuePair> params = Lists.newArrayList();
        params.add(new BasicNameValuePair("type", CloudCoder.encodeString(key, this.mType, "UTF-8")));
        // For mixin2 the same id is sent as shareId, and for every other type as fileId. For
        // example, type mms with id abc gives the parameters type and fileId.
        if (MiCloudRichMediaSupportedFileType.isMiXin2(this.mType)) {
            params.add(new BasicNameValuePair("shareId", CloudCoder.encodeString(key, this.mFileId, "UTF-8")));
        } else {
            params.add(new BasicNameValuePair("fileId", CloudCoder.encodeString(key, this.mFileId, "UTF-8")));
        }
        return params;
    }

    @Override
    protected String getHttpMethod() {
        return "GET";
    }

    @Override
    protected HttpURLConnection getConn(String url, String contentType) {
        // The parent may return null, so the header is only set on a real connection.
        HttpURLConnection conn = super.getConn(url, contentType);
        if (conn != null) {
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        }
        return conn;
    }

    @Override
    protected String getBaseUrl() {
        // Types other than mixin2 use the parent's base URL unchanged.
        return MiCloudRichMediaSupportedFileType.isMiXin2(this.mType) ? super.getBaseUrl() + "/dlrequest" : super.getBaseUrl();
    }
}
