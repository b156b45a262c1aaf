package com.xiaomi.mms.gray.utils;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.xiaomi.mms.channel.common.network.HttpRequester;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * The upgrade's network calls: the version check, and the download of a file with its progress.
 */
public class DownloadHelper {

    /**
     * GETs the url with the params in its query.
     */
    public static String requestString(String url, List<NameValuePair> params, Context context) throws IOException {
        Uri.Builder builder = Uri.parse(url).buildUpon();
        for (NameValuePair param : params) {
            builder.appendQueryParameter(param.getName(), param.getValue());
        }
        return HttpRequester.getString(context, new URL(builder.build().toString()));
    }

    /**
     * Downloads url into file, continuing a partial file when resume is set, and tells the listener
     * the outcome and, with reportProgress, each step.
     */
    public static void download(Context context, String tag, String url, File file, DownloadListener listener,
            boolean resume, boolean reportProgress) {
        long done = resume && file.exists() ? file.length() : 0;
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            if (done > 0) {
                conn.setRequestProperty("Range", "bytes=" + done + "-");
            }
            int status = conn.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK && status != HttpURLConnection.HTTP_PARTIAL) {
                Log.w(tag, "download of " + url + " failed with status " + status);
                listener.onFailed();
                return;
            }
            if (status == HttpURLConnection.HTTP_OK) {
                done = 0;
            }
            long total = done + conn.getContentLength();
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(file, done > 0);
            try {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                    done += n;
                    if (reportProgress) {
                        listener.onProgress(done, total);
                    }
                }
            } finally {
                out.close();
                in.close();
                conn.disconnect();
            }
            listener.onSuccess(file.getPath());
        } catch (IOException e) {
            Log.w(tag, "download of " + url + " failed", e);
            listener.onFailed();
        }
    }
}
