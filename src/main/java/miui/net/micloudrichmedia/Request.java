package miui.net.micloudrichmedia;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.accountsdk.account.data.ExtendedAuthToken;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mifx.miui.net.CloudClient;
import mifx.miui.net.CloudCoder;
import mifx.miui.net.exception.MiCloudServerException;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A signed request to the rich media server. The base URL holds the user id as %s; getParams
 * gives the parameters encrypted with the session security, a signature covers them and the ones
 * added with addParam, and the reply comes back encrypted with the same security.
 */
public abstract class Request {
    private static final String DEFAULT_BASE_URL = CloudClient.URL_MIC_BASE + "/mic/file/v2/user/%s";
    private static final int TIMEOUT = 30000;
    protected String mUrl;
    private final List<NameValuePair> mExtraParams = new ArrayList<NameValuePair>();

    protected abstract List<NameValuePair> getParams(String security);

    public List<NameValuePair> getParamsWithSignature(String security, String userId) {
        List<NameValuePair> params = new ArrayList<NameValuePair>(getParams(security));
        params.addAll(mExtraParams);
        Map<String, String> signed = new HashMap<String, String>();
        for (NameValuePair param : params) {
            signed.put(param.getName(), param.getValue());
        }
        params.add(new BasicNameValuePair("signature", CloudCoder.generateSignature(getHttpMethod(),
                String.format(getBaseUrl(), userId), signed, security)));
        return params;
    }

    protected String getHttpMethod() {
        return "POST";
    }

    protected String getBaseUrl() {
        return mUrl != null ? mUrl : DEFAULT_BASE_URL;
    }

    /**
     * A connection to url sending the cookie; null when it can't be opened.
     */
    protected HttpURLConnection getConn(String url, String cookie) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod(getHttpMethod());
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            if (cookie != null) {
                conn.setRequestProperty("Cookie", cookie);
            }
            return conn;
        } catch (IOException e) {
            MiCloudRichMediaManager.log("cannot open " + url + ": " + e);
            return null;
        }
    }

    protected String getTargetUrl(String url, String query) {
        return TextUtils.isEmpty(query) ? url : url + (url.indexOf('?') < 0 ? '?' : '&') + query;
    }

    public void addParam(String name, String value) {
        mExtraParams.add(new BasicNameValuePair(name, value));
    }

    /**
     * The decrypted reply; null when the request fails. An HTTP error status throws
     * MiCloudServerException.
     */
    public JSONObject request(String userId, ExtendedAuthToken authToken, String cookie) {
        String url = String.format(getBaseUrl(), userId);
        String query = URLEncodedUtils.format(getParamsWithSignature(authToken.security, userId), "UTF-8");
        boolean post = "POST".equals(getHttpMethod());
        HttpURLConnection conn = getConn(post ? url : getTargetUrl(url, query), cookie);
        if (conn == null) {
            return null;
        }
        try {
            if (post) {
                conn.setDoOutput(true);
                OutputStream out = conn.getOutputStream();
                out.write(query.getBytes("UTF-8"));
                out.close();
            }
            int code = conn.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                copy(conn.getInputStream(), body);
                return new JSONObject(CloudCoder.decodeString(authToken.security, body.toString("UTF-8"), "UTF-8"));
            }
            if (MiCloudServerException.isMiCloudServerException(code)) {
                throw new MiCloudServerException(code);
            }
            MiCloudRichMediaManager.log("request to " + url + " answered " + code);
        } catch (IOException | JSONException | GeneralSecurityException e) {
            MiCloudRichMediaManager.log("request to " + url + " failed: " + e);
        } finally {
            conn.disconnect();
        }
        return null;
    }

    /**
     * What an interrupted download of the file left, or null; it is handed out once.
     */
    protected ByteArrayOutputStream getTemporaryDownloadData(Context context, String sha1) {
        File file = getTemporaryFile(context, sha1);
        if (!file.exists()) {
            return null;
        }
        try {
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            copy(new FileInputStream(file), data);
            return data;
        } catch (IOException e) {
            MiCloudRichMediaManager.log("cannot read the partial download: " + e);
            return null;
        } finally {
            file.delete();
        }
    }

    protected void saveTemporaryDownloadedData(Context context, ByteArrayOutputStream data, String sha1)
            throws IOException {
        OutputStream out = new FileOutputStream(getTemporaryFile(context, sha1));
        try {
            data.writeTo(out);
        } finally {
            out.close();
        }
    }

    private static File getTemporaryFile(Context context, String sha1) {
        return new File(context.getCacheDir(), "richmedia_" + sha1 + ".part");
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
    }
}
