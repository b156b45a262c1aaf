/*
 * Checks a file that is about to be uploaded against the server. It sends the file's type and hex
 * digest as form-encoded parameters, and each value is encoded with the caller's key. The mixin2
 * type also sends the file extension and goes to a different endpoint.
 */
package miui.net.micloudrichmedia;

import com.google.android.collect.Lists;

import java.net.HttpURLConnection;
import java.util.List;

import mifx.miui.net.CloudCoder;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

class CheckRequest extends UploadRequest {
    public CheckRequest(UploadEntity file) {
        this(file, null);
    }

    public CheckRequest(UploadEntity file, String baseUrl) {
        super(file);
        this.mUrl = baseUrl;
    }

    @Override
    protected HttpURLConnection getConn(String url, String contentType) {
        // The parent may return null, so the header is only set on a real connection, and a null
        // is passed back to the caller unchanged.
        HttpURLConnection conn = super.getConn(url, contentType);
        if (conn != null) {
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        }
        return conn;
    }

    @Override
    protected List<NameValuePair> getParams(String key) {
        List<NameValuePair> params = Lists.newArrayList();
        params.add(new BasicNameValuePair("type",
                CloudCoder.encodeString(key, this.mFile.getType(), "UTF-8")));
        params.add(new BasicNameValuePair("digest",
                CloudCoder.encodeString(key, this.mFile.getHexDigest(), "UTF-8")));
        // For example, a file of type mixin2 yields type, digest and ext, while mms yields only
        // type and digest.
        if (MiCloudRichMediaSupportedFileType.isMiXin2(this.mFile.getType())) {
            params.add(new BasicNameValuePair("ext",
                    CloudCoder.encodeString(key, this.mFile.getExt(), "UTF-8")));
        }
        return params;
    }

    @Override
    protected String getBaseUrl() {
        // This uses the same type test as getParams, so the parameter set and the endpoint always
        // change together.
        return MiCloudRichMediaSupportedFileType.isMiXin2(this.mFile.getType()) ? super.getBaseUrl() + "/ulrequest" : super.getBaseUrl() + "/digest";
    }
}
