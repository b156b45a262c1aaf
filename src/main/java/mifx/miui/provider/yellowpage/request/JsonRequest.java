package mifx.miui.provider.yellowpage.request;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.channel.tools.NetworkUtils2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;

/**
 * A request whose reply text is kept. It runs once, on the first getStatus. Status codes: 0
 * success, 1 offline or I/O failure while connected, 2 timeout or I/O failure while offline, 4
 * server error, 5 other failure.
 */
public class JsonRequest extends BaseHttpRequest {
    private int mStatus = -1;
    private String mResponse;

    public JsonRequest(Context context, String url) {
        super(context, url);
    }

    @Override
    public int getStatus() {
        if (mStatus < 0) {
            mStatus = execute();
        }
        return mStatus;
    }

    public String getResponse() {
        return mResponse;
    }

    private int execute() {
        if (!NetworkUtils2.isNetworkConnected(mContext)) {
            return 1;
        }
        HttpURLConnection connection = openConnection2();
        if (connection == null) {
            return 5;
        }
        try {
            if (!cacheEnabled) {
                connection.setUseCaches(false);
            }
            if (TextUtils.equals(method, "POST")) {
                OutputStream out = connection.getOutputStream();
                out.write(getPostBody().getBytes("UTF-8"));
                out.close();
            }
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                return isServerError(code) ? 4 : 5;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            in.close();
            mResponse = body.toString("UTF-8");
            return 0;
        } catch (SocketTimeoutException e) {
            return 2;
        } catch (IOException e) {
            e.printStackTrace();
            return NetworkUtils2.isNetworkConnected(mContext) ? 1 : 2;
        } finally {
            connection.disconnect();
        }
    }
}
