package mifx.miui.provider.yellowpage.download;

import android.content.Context;

import com.xiaomi.channel.tools.NetworkUtils2;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches one URL into a stream. Status codes: 0 success, 1 offline or I/O failure, 5 an HTTP
 * status other than 200.
 */
public class FileDownloader {
    private final Context mContext;
    private final String mUrl;

    public FileDownloader(Context context, String url) {
        mContext = context;
        mUrl = url;
    }

    public int download(OutputStream out) {
        if (!NetworkUtils2.isNetworkConnected(mContext)) {
            return 1;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(mUrl).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(NetworkUtils2.isFastConnection(mContext) ? 10000 : 30000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return 5;
            }
            InputStream in = connection.getInputStream();
            try {
                byte[] buffer = new byte[16 * 1024];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            } finally {
                in.close();
            }
            return 0;
        } catch (IOException e) {
            e.printStackTrace();
            return 1;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
