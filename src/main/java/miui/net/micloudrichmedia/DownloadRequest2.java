/*
 * Downloads one file with HTTP GET and can decrypt it with an RC4 cipher built from a hex key. It
 * checks the result's SHA-1 against the expected value and reports progress to an optional
 * listener. download may start its buffer with bytes saved by an earlier interrupted call and then
 * asks the server only for the remaining range. Its finally block saves any leftover bytes so that
 * the next call can resume. A SHA-1 mismatch starts up to three recursive retries, counted on the
 * instance.
 */
package miui.net.micloudrichmedia;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.accountsdk.account.data.ExtendedAuthToken;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.CipherInputStream;
import javax.crypto.IllegalBlockSizeException;

import mifx.miui.net.CloudCoder;
import mifx.miui.net.exception.CloudServiceFailureException;
import mifx.miui.net.exception.MiCloudServerException;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;
import org.apache.http.NameValuePair;

public class DownloadRequest2 extends Request {
    private static final String CONN_RANGE_PROPERTY = "RANGE";
    /**
     * With 4096 bytes already saved, this format gives the header value bytes=4096-.
     */
    private static final String CONN_RANGE_VALUE_FORMAT = "bytes=%d-";
    private String mBaseUrl;
    private String mCkey;
    private String mFileSha1;
    private boolean mNeedCheckSha1;
    private MiCloudRichMediaManager.TransmissionProgress mTransmissionProgress;
    /**
     * Counts SHA-1 mismatch retries. It is set to 0 only in the constructor, so the limit of three
     * applies over this object's whole life, not to each download call.
     */
    private int mRetryTimes;

    public DownloadRequest2(String baseUrl, String ckey, String sha1) {
        this(baseUrl, ckey, sha1, true, null);
    }

    public DownloadRequest2(String baseUrl, String ckey, String sha1, boolean needCheckSha1, MiCloudRichMediaManager.TransmissionProgress listener) {
        // ckey may be null, in which case the response body is read as plain bytes without a
        // cipher.
        if (TextUtils.isEmpty(baseUrl) || TextUtils.isEmpty(sha1)) {
            throw new IllegalArgumentException("The download requset parameters should not be null");
        }
        this.mBaseUrl = baseUrl;
        this.mCkey = ckey;
        this.mFileSha1 = sha1;
        this.mRetryTimes = 0;
        this.mNeedCheckSha1 = needCheckSha1;
        this.mTransmissionProgress = listener;
    }

    @Override
    public List<NameValuePair> getParamsWithSignature(String key, String token) {
        return null;
    }

    @Override
    protected List<NameValuePair> getParams(String key) {
        return null;
    }

    public byte[] download(Context context, String key, ExtendedAuthToken token, String micloudSpecialToken)
            throws DecoderException, IllegalBlockSizeException, BadPaddingException {
        return download(context, key, token, micloudSpecialToken, true);
    }

    public byte[] download(Context context, String key, ExtendedAuthToken token, String micloudSpecialToken, boolean resumeBroken)
            throws DecoderException, IllegalBlockSizeException, BadPaddingException {
        try {
            ByteArrayOutputStream output = null;
            InputStream in = null;
            byte[] data = null;
            HttpURLConnection conn = null;
            int size = 0;
            try {
                conn = getConn(getBaseUrl(), micloudSpecialToken);
                if (resumeBroken) {
                    // Starts the buffer with data saved under this SHA-1 by an earlier call. When
                    // no data is saved, or resumeBroken is false, a fresh empty buffer is used.
                    output = getTemporaryDownloadData(context, this.mFileSha1);
                }
                if (output != null) {
                    conn.addRequestProperty(CONN_RANGE_PROPERTY, String.format(CONN_RANGE_VALUE_FORMAT, Integer.valueOf(output.size())));
                } else {
                    output = new ByteArrayOutputStream();
                }
                conn.connect();

                int code = conn.getResponseCode();
                // A 200 is always accepted, but a 206 only when resumed bytes exist. A 206 with an
                // empty buffer falls through to the error branch.
                if (code == 200 || (output.size() > 0 && code == 206)) {
                    if (code == 200) {
                        // A full 200 response starts again from byte 0, so the resumed bytes are
                        // dropped; keeping them would duplicate the start of the file.
                        output.reset();
                    }
                    if (this.mCkey != null) {
                        in = new CipherInputStream(conn.getInputStream(), CloudCoder.newRC4Cipher(Hex.decodeHex(this.mCkey.toCharArray()), 2));
                    } else {
                        in = conn.getInputStream();
                    }
                    if (this.mTransmissionProgress != null) {
                        this.mTransmissionProgress.onStart();
                    }
                    byte[] buffer = new byte[1024];
                    while (true) {
                        int len = in.read(buffer);
                        if (len == -1) {
                            break;
                        }
                        output.write(buffer, 0, len);
                        if (this.mTransmissionProgress != null) {
                            // size counts only the bytes from this connection. After resuming 4096
                            // bytes, the first 1024-byte read reports 1024, not 5120.
                            size += len;
                            this.mTransmissionProgress.onDownloaded(size);
                        }
                    }
                    data = output.toByteArray();
                    // Emptying the buffer here means the finally block saves nothing once the
                    // whole body has been read, whether or not the digest matches.
                    output.reset();
                    if (!this.mNeedCheckSha1 || TextUtils.equals(CloudCoder.getDataSha1Digest(data), this.mFileSha1)) {
                        if (this.mTransmissionProgress != null) {
                            this.mTransmissionProgress.onCompleted();
                        }
                    } else if (this.mRetryTimes < 3) {
                        this.mRetryTimes++;
                        MiCloudRichMediaManager.log(String.format("download:Retry %s time to download file because of mismatch sha1", Integer.valueOf(this.mRetryTimes)));
                        // The retry calls the four-argument overload, so it always tries to resume
                        // from saved data even when this call had resumeBroken false. Its result
                        // replaces data.
                        data = download(context, key, token, micloudSpecialToken);
                    } else {
                        throw new CloudServiceFailureException("The download data sha1 is not consistant with server sha1");
                    }
                } else {
                    // Codes that MiCloudServerException recognises are thrown as that type so
                    // callers can react to them, for example to a 401. Any other code becomes a
                    // CloudServiceFailureException carrying the response message.
                    if (MiCloudServerException.isMiCloudServerException(code)) {
                        throw new MiCloudServerException(code);
                    }
                    MiCloudRichMediaManager.log(String.format("download:The responsed message is %s, code is %d", conn.getResponseMessage(), Integer.valueOf(code)));
                    throw new CloudServiceFailureException(conn.getResponseMessage());
                }
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (output != null) {
                    try {
                        // keep partially downloaded data so a later call can resume it
                        if (output.size() > 0) {
                            saveTemporaryDownloadedData(context, output, this.mFileSha1);
                        }
                        output.close();
                    } catch (IOException e2) {
                        e2.printStackTrace();
                    }
                }
                if (conn != null) {
                    conn.disconnect();
                }
            }
            return data;
        } catch (Throwable t) {
            // Every failure leaves through here unchanged, including IOException from connect or
            // read and CloudServiceFailureException, so callers can receive checked exceptions
            // that the signature does not list.
            throw sneakyThrow(t);
        }
    }

    @Override
    protected String getHttpMethod() {
        return "GET";
    }

    @Override
    protected String getBaseUrl() {
        return this.mBaseUrl;
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
