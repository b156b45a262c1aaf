/*
 * Base for upload requests. It requires a non-null entity, uses POST, and sets up connections that
 * send a body and read a response, with caching and redirect following turned off. Its constants
 * frame the multipart body that subclasses write.
 */
package miui.net.micloudrichmedia;

import java.net.HttpURLConnection;

abstract class UploadRequest extends Request {
    protected static final String BOUNDARY = "*****";
    protected static final String LINE_END = "\r\n";
    protected static final String TWO_HYPHENS = "--";
    protected UploadEntity mFile;

    UploadRequest(UploadEntity file) {
        if (file == null) {
            throw new IllegalArgumentException("The file should not be null");
        } else {
            mFile = file;
        }
    }

    @Override
    protected String getHttpMethod() {
        return "POST";
    }

    @Override
    protected HttpURLConnection getConn(String baseUrl, String httpMethod) {
        HttpURLConnection conn = super.getConn(baseUrl, httpMethod);
        if (conn != null) {
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setInstanceFollowRedirects(false);
        }
        return conn;
    }
}
