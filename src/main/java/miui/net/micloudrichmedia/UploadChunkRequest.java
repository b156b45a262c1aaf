/*
 * Sends one chunk of an upload entity to the rich-media server as an encrypted multipart POST and
 * returns the server's decrypted JSON reply. The constructor fixes the chunk length, the offset
 * parameter and whether this is the last chunk, and draws a random key hint. getParams builds the
 * encrypted query parameters, getBaseUrl picks the endpoint suffix, and request writes the body.
 * request builds the URL before it reads the chunk, and the order matters: reading advances the
 * entity offset that isFirstChunk checks.
 */
package miui.net.micloudrichmedia;

import android.text.TextUtils;

import com.google.android.collect.Lists;
import com.xiaomi.accountsdk.account.data.ExtendedAuthToken;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.UUID;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import mifx.miui.net.CloudCoder;
import mifx.miui.net.exception.MiCloudServerException;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

class UploadChunkRequest extends UploadRequest {
    /**
     * Piece size used when progress is reported, so onUploaded fires once per 5120 bytes written.
     */
    private static final int BUFFER_SIZE = 5120;
    private boolean mIsLastChunk;
    private int mChunkLength;
    /**
     * A new random UUID string for each request. It keys the encryption of the chunk body and is
     * itself sent in encrypted form as ckeyhint.
     */
    private String mCkeyHint;
    private MiCloudRichMediaManager.TransmissionProgress mTransmissionProgress;
    /**
     * Value sent as the offset parameter for non-first or MiXin2 chunks, kept apart from the
     * entity's own read offset.
     */
    private int mOffset;

    public UploadChunkRequest(UploadEntity file, boolean isLastChunk, int chunkLength, int offset) {
        this(file, isLastChunk, chunkLength, offset, null, null);
    }

    /**
     * customUrl goes into mUrl as given. A null progress makes request write the whole body in one
     * call without reporting.
     */
    public UploadChunkRequest(UploadEntity file, boolean isLastChunk, int chunkLength, int offset, String customUrl, MiCloudRichMediaManager.TransmissionProgress progress) {
        super(file);
        mIsLastChunk = isLastChunk;
        mChunkLength = chunkLength;
        mCkeyHint = UUID.randomUUID().toString();
        mOffset = offset;
        mUrl = customUrl;
        mTransmissionProgress = progress;
    }

    @Override
    protected List<NameValuePair> getParams(String ssecurity) {
        // Every value except _hostingserver is encrypted with ssecurity before it is form-encoded.
        List params = Lists.newArrayList();
        params.add(new BasicNameValuePair("type", CloudCoder.encodeString(ssecurity, mFile.getType(), "UTF-8")));
        params.add(new BasicNameValuePair("ckeyhint", CloudCoder.encodeString(ssecurity, mCkeyHint, "ASCII")));

        // Continuation chunks, and every MiXin2 chunk, need a temp id and hosting server already
        // set on the entity; otherwise IllegalArgumentException is thrown before any network call.
        if (!mFile.isFirstChunk() || MiCloudRichMediaSupportedFileType.isMiXin2(mFile.getType())) {
            if (TextUtils.isEmpty(mFile.getTempId()) || TextUtils.isEmpty(mFile.getHostingServer())) {
                throw new IllegalArgumentException("The tempid or hosting server should not be null for the non first chunk or mixin2");
            }
            params.add(new BasicNameValuePair("tmpid", CloudCoder.encodeString(ssecurity, mFile.getTempId(), "ASCII")));
            params.add(new BasicNameValuePair("_hostingserver", mFile.getHostingServer()));
            params.add(new BasicNameValuePair("offset", CloudCoder.encodeString(ssecurity, String.valueOf(mOffset), "UTF-8")));
        }
        // The last chunk sends st 2 together with the extension and the whole-file SHA-1 digest;
        // every other chunk sends only st 1.
        if (mIsLastChunk) {
            params.add(new BasicNameValuePair("st", CloudCoder.encodeString(ssecurity, "2", "UTF-8")));
            params.add(new BasicNameValuePair("ext", CloudCoder.encodeString(ssecurity, mFile.getExt(), "UTF-8")));
            params.add(new BasicNameValuePair("digest", CloudCoder.encodeString(ssecurity, mFile.getHexDigest(), "UTF-8")));
        } else {
            params.add(new BasicNameValuePair("st", CloudCoder.encodeString(ssecurity, "1", "UTF-8")));
        }
        return params;
    }

    @Override
    protected String getBaseUrl() {
        // MiXin2 types always use /upload. Other types use the plain base while the entity offset
        // is 0, and /more after that, so an offset of 5120 gives base plus /more.
        String baseUrl = super.getBaseUrl();
        if (MiCloudRichMediaSupportedFileType.isMiXin2(mFile.getType())) {
            baseUrl += "/upload";
        } else if (!mFile.isFirstChunk()) {
            baseUrl += "/more";
        }
        return baseUrl;
    }

    @Override
    protected HttpURLConnection getConn(String baseUrl, String httpMethod) {
        HttpURLConnection conn = super.getConn(baseUrl, httpMethod);
        if (conn != null) {
            conn.setRequestProperty("Connection", "Keep-Alive");
            // The boundary here must match the one request writes around the body.
            conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + BOUNDARY);
        }
        return conn;
    }

    @Override
    public JSONObject request(String baseUrl, ExtendedAuthToken xAuthToken, String httpMethod) {
        DataOutputStream dos = null;
        BufferedReader br = null;
        JSONObject jsonObj = null;
        HttpURLConnection conn = null;

        try {
            // Parameters are signed against the raw baseUrl. The target URL instead uses
            // getBaseUrl's result as a format pattern filled with baseUrl, then appends the UTF-8
            // form-encoded parameters.
            List params = getParamsWithSignature(xAuthToken.security, baseUrl);
            String targetUrl = getTargetUrl(String.format(getBaseUrl(), baseUrl), URLEncodedUtils.format(params, "UTF-8"));
            conn = getConn(targetUrl, httpMethod);
            // With no connection nothing is sent and null is returned; the finally block still
            // runs.
            if (conn == null) {
                if (dos != null) {
                    try {
                        dos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (br != null) {
                    try {
                        br.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (conn != null) {
                    conn.disconnect();
                }
                return jsonObj;
            } else {
                conn.connect();
                dos = new DataOutputStream(conn.getOutputStream());
                // Multipart preamble: the boundary line, the single field uploadfile0, and the
                // blank line that ends the part headers.
                dos.writeBytes(TWO_HYPHENS + BOUNDARY + LINE_END);
                dos.writeBytes("Content-Disposition:form-data;name=\"uploadfile0\";filename=\"uploadfile0\"" + LINE_END);
                dos.writeBytes(LINE_END);

                byte[] encryptData;
                if (mTransmissionProgress != null) {
                    // The offset is captured before getData advances it, so reported progress
                    // counts from where this chunk starts.
                    int beginOffset = mFile.getOffset();
                    encryptData = CloudCoder.encodeStream(mCkeyHint, mFile.getData(mChunkLength));
                    int length = encryptData.length;

                    // Write in BUFFER_SIZE pieces so progress can be reported after each one
                    int offset = 0;
                    int currentLoopLength;
                    // Example: 12000 encrypted bytes are written as 5120, 5120 and 1760, reporting
                    // beginOffset plus 5120, 10240 and 12000. The counts are of encrypted bytes.
                    for (int localLoopLength = Math.min(BUFFER_SIZE, length); offset < length; localLoopLength = currentLoopLength) {
                        dos.write(encryptData, offset, localLoopLength);
                        offset += localLoopLength;
                        currentLoopLength = Math.min(BUFFER_SIZE, length - offset);
                        mTransmissionProgress.onUploaded(beginOffset + offset);
                    }
                } else {
                    encryptData = CloudCoder.encodeStream(mCkeyHint, mFile.getData(mChunkLength));
                    dos.write(encryptData);
                }

                // The closing boundary with trailing hyphens ends the body, and the flush pushes
                // it out before the status code is read.
                dos.writeBytes(LINE_END + TWO_HYPHENS + BOUNDARY + TWO_HYPHENS + LINE_END);
                dos.flush();
                int responseCode = conn.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    // Lines are joined without separators, then the text is decrypted with the
                    // session security value and parsed as JSON.
                    br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    StringBuilder sb = new StringBuilder();

                    String line;
                    while ((line = br.readLine()) != null) {
                        sb.append(line);
                    }

                    jsonObj = new JSONObject(CloudCoder.decodeString(xAuthToken.security, sb.toString(), "UTF-8"));
                } else if (MiCloudServerException.isMiCloudServerException(responseCode)) {
                    throw new MiCloudServerException(responseCode);
                } else {
                    MiCloudRichMediaManager.log(String.format("The responsed message is %s, code is %d", conn.getResponseMessage(), responseCode));
                }

                return jsonObj;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } finally {
            // Streams are closed and the connection is dropped on every exit, including the early
            // return.
            if (dos != null) {
                try {
                    dos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (conn != null) {
                conn.disconnect();
            }
        }
        return jsonObj;
    }
}
