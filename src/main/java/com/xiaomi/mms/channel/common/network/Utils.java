/*
 * Sends signed HTTP POST and GET requests and multipart file-range uploads, trying each host from
 * HostManager in turn until one succeeds. Every request method runs the same failover loop:
 * pickBestHost gives a host, replaceHost swaps it into the URL, and a host that throws or returns
 * null joins failedHosts before the next pick. When the loop ends, all failed hosts are passed to
 * penalizeHosts together. Traffic and timing go to the shared static statsReporter whenever it is
 * set; leaving it null turns reporting off.
 */
package com.xiaomi.mms.channel.common.network;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mifx.miui.util.CommonUtils;

import com.xiaomi.common.library.codec.ByteEncoder;
import com.xiaomi.mms.utils.log.LogHelper;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

    private static final String TAG = Utils.class.getName();
    /**
     * Static and public, so any caller may install or clear it; every request method checks it for
     * null before each use.
     */
    public static StatsReporter statsReporter;

    /**
     * Looks up the API host set and hands it to postWithFailover, which signs the request and
     * fails over across those hosts.
     */
    public static String postToApi(Context context, String url, List<NameValuePair> parameters) throws IOException {
        Map<String, Integer> hostsMap = HostManager.getHosts(context, HostType.API);
        return postWithFailover(context, url, parameters, hostsMap);
    }

    /**
     * Returns "" without sending anything when the network is down. Otherwise it returns the first
     * non-null response body, throws the most recent IOException, or returns null when every host
     * answered null without throwing.
     */
    public static String postWithFailover(Context context, String url, List<NameValuePair> parameters, Map<String, Integer> hostsMap)
            throws IOException {
        if (CommonUtils.isNetworkAvailable(context)) {
            IOException exception = null;
            List<String> failedHosts = new ArrayList<String>();
            String ret = null;
            long start = System.currentTimeMillis();
            // Adds the timestamp to the caller's list before signing, so "time" is covered by the
            // signature; the caller's list is changed as a result.
            parameters.add(new BasicNameValuePair("time", String.valueOf(start)));
            // Computed once before the loop, so every host gets the same signature and timestamp.
            String signature = buildSignature(parameters);
            String host = HostManager.pickBestHost(hostsMap, null);
            // Ends when pickBestHost returns null or empty, for example when no hosts are
            // configured or every host has been tried.
            while (!TextUtils.isEmpty(host)) {
                try {
                    String replacedUrl = replaceHost(url, host);
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append(replacedUrl).append("?s=").append(signature);
                    ret = HttpRequester.postForString(context, stringBuilder.toString(), parameters, null, "miliao_android", null);
                    // Traffic is counted only for requests that returned a body.
                    if (ret != null) {
                        int postOutput = countParamLength(parameters);
                        if (statsReporter != null) {
                            statsReporter.addTraffic(context, calcPostCost(stringBuilder.toString().length(), postOutput, CommonUtils.getUtf8Length(ret)));
                        }
                    }
                    if (ret != null) {
                        // Clears any exception left by an earlier host, so a later success is
                        // never followed by a throw.
                        exception = null;
                        break;
                    }
                } catch (IOException e) {
                    exception = e;
                }
                // Reached both when a host threw and when it returned null. In either case that
                // host is marked failed and left out of the next pick.
                failedHosts.add(host);
                host = HostManager.pickBestHost(hostsMap, failedHosts);
            }

            HostManager.penalizeHosts(hostsMap, failedHosts);
            // The exception is only cleared on success. So if host A throws and host B then
            // returns null, A's exception is still thrown.
            if (exception != null) {
                throw exception;
            } else {
                return ret;
            }
        } else {
            return "";
        }
    }

    /**
     * Adds up the character lengths of every non-empty name and value, then doubles the total. For
     * example, the pairs ("a","bc") and ("time","") give (1+2+4)*2 = 14. Null or empty parts count
     * as zero.
     */
    public static int countParamLength(List<NameValuePair> parameters) {
        int length = 0;
        for (NameValuePair ele : parameters) {
            if (!TextUtils.isEmpty(ele.getName())) {
                length += ele.getName().length();
            }
            if (!TextUtils.isEmpty(ele.getValue())) {
                length += ele.getValue().length();
            }
        }
        return length*2;
    }

    public static String postWhenPrepared(Context context, String url, List<NameValuePair> parameters, Map<String, Integer> hosts)
            throws IOException {
        if (!prepareParameters(context, parameters)) {
            return "";
        } else {
            return doHttpPost(context, url, parameters, hosts);
        }
    }

    // this one must be called with a good network
    public static String doHttpPost(Context context, String url, List<NameValuePair> parameters, Map<String, Integer> hosts)
            throws IOException {
        if (!CommonUtils.isNetworkAvailable(context)) {
            throw new IOException("doHttpPostV1");
        }
        String ret = null;
        String host = HostManager.pickBestHost(hosts, null);
        IOException exception = null;
        List<String> failedHosts = new ArrayList<String>();
        while (!TextUtils.isEmpty(host)) {
            try {
                String replacedUrl = replaceHost(url, host);
                // The parameters go in the request body as given. The URL keeps the caller's path,
                // with only the host swapped.
                ret = HttpRequester.postForString(context, replacedUrl, parameters, null, "miliao_android", null);
                // A 401 error body is turned into an IOException here, so it is caught below and
                // that host is treated as failed.
                checkResult(context, ret);
                if (ret != null) {
                    int postOutput = countParamLength(parameters);
                    if (statsReporter != null) {
                        statsReporter.addTraffic(context, calcPostCost(replacedUrl.length(), postOutput, CommonUtils.getUtf8Length(ret)));
                    }
                }

                if (ret != null) {
                    exception = null;
                    break;
                }
            } catch (IOException e) {
                exception = e;
            }
            failedHosts.add(host);
            host = HostManager.pickBestHost(hosts, failedHosts);
        }

        HostManager.penalizeHosts(hosts, failedHosts);
        if (exception != null) {
            throw exception;
        } else {
            return ret;
        }
    }

    /**
     * send get request
     * @throws IOException
     */
    public static String requestUri(Uri uri, List<NameValuePair> parameters, Context context, HashMap<String, String> extraHeaders)
            throws IOException {
        if (CommonUtils.isNetworkAvailable(context)) {
            String ret = null;
            Map<String, Integer> hostsMap = HostManager.getHosts(context, HostType.API);
            IOException exception = null;
            List<String> failedHosts = new ArrayList<String>();
            String host = HostManager.pickBestHost(hostsMap, null);
            while (!TextUtils.isEmpty(host)) {
                try {
                    String replacedHost = replaceHost(uri.toString(), host);
                    // Only the branch with parameters sends extraHeaders; without parameters,
                    // getString is called and the headers are dropped.
                    if (parameters != null && parameters.size() != 0) {
                        Uri.Builder builder = Uri.parse(replacedHost).buildUpon();
                        for (NameValuePair pair : parameters) {
                            builder.appendQueryParameter(pair.getName(), pair.getValue());
                        }
                        replacedHost = builder.build().toString();
                        ret = HttpRequester.getStringWithHeaders(context, new URL(replacedHost), "miliao_android", null, extraHeaders);
                    } else {
                        ret = HttpRequester.getString(context, new URL(replacedHost));
                    }
                    if (ret != null && statsReporter != null) {
                        // Uses the final URL length, query string included, for the traffic
                        // estimate.
                        statsReporter.addTraffic(context, calcGetCost(replacedHost.length(), CommonUtils.getUtf8Length(ret)));
                    }
                    if (ret != null) {
                        exception = null;
                        break;
                    }

                } catch (IOException e) {
                    exception = e;
                }
                failedHosts.add(host);
                host = HostManager.pickBestHost(hostsMap, failedHosts);

            }

            HostManager.penalizeHosts(hostsMap, failedHosts);
            if (exception != null) {
                throw exception;
            }
            return ret;
        }

        // Reached only when the network is unavailable.
        return "";
    }

    /**
     * Sorts the caller's list in place with NameValuePairComparator and joins it as name=value
     * pairs with "&". It then adds the constant suffix, encodes the bytes with ByteEncoder, and
     * returns the MD5 of that text. Because the sort is in place, the request is sent in signed
     * order.
     */
    public static String buildSignature(List<NameValuePair> parameters) {
        Collections.sort(parameters, new NameValuePairComparator());
        StringBuilder stringBuilder = new StringBuilder();
        boolean first = true;
        for (NameValuePair entry : parameters) {
            if (!first) {
                stringBuilder.append("&");
            }

            first = false;
            stringBuilder.append(entry.getName()).append("=").append(entry.getValue());
        }
        stringBuilder.append("&").append("SIGNING_KEY_PART_1");
        stringBuilder.append("SIGNING_KEY_PART_2").append("SIGNING_KEY_PART_3");
        byte[] in = CommonUtils.getBytes(stringBuilder.toString());
        return CommonUtils.md5(new String(ByteEncoder.encode(in)));
    }

    public static String replaceHost(String src, String replacer) {
        int start = src.indexOf("://");
        int end = src.indexOf("/", start + 3);
        StringBuilder replaced = new StringBuilder();

        return replaced.append(src.substring(0, start + 3)).append(replacer).append(src.substring(end)).toString();
    }

    /**
     * Traffic estimate for a GET. For url_len 100 and output_len 2000, (2000+243)/1448 is 1 by
     * integer division, so the total is 1080+100+2000+132 = 3312.
     */
    public static int calcGetCost(int url_len, int output_len) {
        return 1080 + url_len + output_len + (output_len + 243) / 1448 * 132;
    }

    /**
     * Traffic estimate for a POST. The extra 132-per-block term depends only on post_len. For
     * url_len 50, post_len 1300 and output_len 10, (1300+200)/1448 is 1, so the total is
     * 1011+50+1300+10+132 = 2503.
     */
    public static int calcPostCost(int url_len, int post_len, int output_len) {
        return 1011 + url_len + post_len + output_len + (post_len + 200) / 1448 * 132;
    }

    /**
     * Traffic estimate for an upload. It uses the long byte count of the range, so a large range
     * does not overflow int here.
     */
    public static long calcUploadCost(int url_len,long upload_len, int output_len) {
        return 1372 + url_len + upload_len + output_len + upload_len / 1448 * 132;
    }

    public static boolean prepareParameters(Context context, List<NameValuePair> parameters) throws IOException {
        throw new IOException("prepareParameters bad call");
    }

    /**
     * insert token
     */
    public static boolean addSignature(Context context, String account, String security, List<NameValuePair> parameters) {
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(security)) {
            return false;
        }
        String signed = sign(parameters, account);
        parameters.add(new BasicNameValuePair("s", URLEncoder.encode(signed)));
        parameters.add(new BasicNameValuePair("token", security));
        return true;
    }

    /**
     * Adds a fresh timestamp and sorts with NameValuePairSortComparator, a different comparator
     * from buildSignature. It then appends the caller's key and returns the MD5 of the ByteEncoder
     * output, using the platform default charset for getBytes.
     */
    public static String sign(List<NameValuePair> parameters, String key) {
        long start = System.currentTimeMillis();
        parameters.add(new BasicNameValuePair("time", String.valueOf(start)));
        Collections.sort(parameters, new NameValuePairSortComparator());
        StringBuilder stringBuilder = new StringBuilder();
        boolean first = true;
        for (NameValuePair entry : parameters) {
            if (!first) {
                stringBuilder.append("&");
            }
            first = false;
            stringBuilder.append(entry.getName()).append("=").append(entry.getValue());
        }

        stringBuilder.append("&").append(key);
        return CommonUtils.md5(new String(ByteEncoder.encode(stringBuilder.toString().getBytes())));
    }

    /**
     * Throws only when the body is a JSON object whose "S" is "Err" and whose "R" is "401", both
     * compared ignoring case. A missing key raises JSONException and is ignored.
     */
    private static void checkResult(Context context, String jsonArrStr) throws IOException {
        if (!TextUtils.isEmpty(jsonArrStr)) {
            try {
                JSONObject jsonObject = new JSONObject(jsonArrStr);
                String s = jsonObject.getString("S");
                if (s.equalsIgnoreCase("Err")) {
                    String r = jsonObject.getString("R");
                    if (r.equalsIgnoreCase("401")) {
                        throw new IOException("checkResult bad call,should not go here 401");
                    }

                }
            } catch (JSONException e) {
                // responses that are not the expected JSON are not checked
            }
        }
    }

    /**
     * A URL containing "onebox" is uploaded only to its own host, with weight 1. Any other URL
     * uses the UPLOAD_FILE host set. A null result, which means no host succeeded, becomes an
     * IOException.
     */
    public static String uploadFile(Context context, String url, File file, long start, long end, String attachmentName, UploadCallback cb)
        throws IOException {
        Map<String, Integer> hostsMap;
        if (url.contains("onebox")) {
            hostsMap = new HashMap<String, Integer>();
            hostsMap.put(Uri.parse(url).getHost(), 1);
        } else {
            hostsMap = HostManager.getHosts(context, HostType.UPLOAD_FILE);
            LogHelper.verbose(HostManager.getHostStatus());
        }
        String ret = uploadFileWithHosts(context, url, file, start, end, attachmentName, cb, hostsMap);
        if (ret == null) {
            throw new IOException("uploadFile failed on all hosts");
        }
        return ret;
    }

    /**
     * Calls onStart and onCompleted on the caller's callback once around all attempts, even if
     * every host fails. Each attempt gets the ForwardingCallback instead.
     */
    private static String uploadFileWithHosts(Context context, String url, File file, long start, long end, String attachmentName, UploadCallback cb, Map<String, Integer> hostsMap) {
        ForwardingCallback fc = null;
        if (cb != null) {
            fc = new ForwardingCallback(cb);
        }
        List<String> failedHosts = new ArrayList<String>();

        String host = HostManager.pickBestHost(hostsMap, failedHosts);
        String ret = null;
        if (cb != null) {
            cb.onStart();
        }
        while (!TextUtils.isEmpty(host)) {
            Log.v(TAG, "尝试域名" + host);
            String replacedUrl = replaceHost(url, host);
            try {
                // Any IOException from this host moves to the next one. A normal return ends the
                // loop even if the body is empty.
                ret = uploadFileToHost(context, replacedUrl, file, start, end, attachmentName, fc);
                break;
            } catch (IOException e) {
                Log.v(TAG, "域名" + host + " 不可用");
                failedHosts.add(host);
                host = HostManager.pickBestHost(hostsMap, failedHosts);
            }
        }

        HostManager.penalizeHosts(hostsMap, failedHosts);
        if(cb!=null){
            cb.onCompleted();
        }
        return ret;
    }

    /**
     * use multipart/form-data to upload a range of the file
     */
    public static String uploadFileToHost(Context context, String uploadUrl, File file, long start, long end, String attachmentName, UploadCallback cb)
        throws IOException {
        long duration = System.currentTimeMillis();
        String boundary = "*****";
        String rn = "\r\n";
        String hh = "--";
        RandomAccessFile raf = null;
        DataOutputStream dos = null;
        BufferedReader reader = null;
        StringBuffer sb = new StringBuffer();
        String remoteHost = null;
        try {
            URL url = new URL(uploadUrl);
            remoteHost = url.getHost();
            HttpURLConnection conn;
            // On the proxy route, the request goes to the proxy URL and the real host is sent in
            // the X-Online-Host header.
            if (HttpRequester.shouldUseProxy(context)) {
                String location = HttpRequester.toProxyUrl(url);
                conn = (HttpURLConnection) new URL(location).openConnection();
                conn.setRequestProperty("X-Online-Host", remoteHost);
            } else {
                conn = (HttpURLConnection) url.openConnection();
            }
            conn.setReadTimeout(15000);
            conn.setConnectTimeout(10000);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Content-Type", "multipart/form-data;" + "boundary=" + boundary);
            // In fixed-length streaming mode the declared length must match the bytes written. So
            // this sum counts the constant framing text plus the file name, attachment name and
            // range size, in characters.
            int contentLength = 77;
            contentLength += file.getName().length();
            contentLength += (int) (end - start);
            contentLength += attachmentName.length();
            conn.setFixedLengthStreamingMode(contentLength);

            if (cb != null) {
                cb.onStart();
            }

            dos = new DataOutputStream(conn.getOutputStream());
            Log.v(TAG, "connected in " + (System.currentTimeMillis() - duration));
            dos.writeBytes(hh + boundary + rn);
            dos.writeBytes("Content-Disposition: form-data; " + "name=\"" + attachmentName + "\";" + "filename=\"" + file.getName() + "\"" + rn);
            dos.writeBytes(rn);
            int bufferSize = 1024;
            raf = new RandomAccessFile(file, "r");// 访问文件
            raf.skipBytes((int) start);// 跳开之前的上传的文件
            byte[] b = new byte[bufferSize];// 缓冲读取
            int l = 0;// 每次读取的字节数
            long totalUploadLen = 0;
            long willUploadLen = end - start;
            // Each read asks for at most 1024 bytes or the remaining count. For start 0 and end
            // 2500, the reads are 1024, 1024 and 452. The loop also stops at end of file, so a
            // file shorter than end sends fewer bytes than declared.
            while (true) {
                int a = (int) (willUploadLen - totalUploadLen);
                a = Math.min(bufferSize, a);
                l = raf.read(b, 0, a);
                if (l != -1) {
                    dos.write(b, 0, l);
                    totalUploadLen += l;
                    if (cb != null) {
                        cb.onProgress(totalUploadLen);
                    }
                } else {
                    break;
                }
                if (totalUploadLen >= willUploadLen) {
                    break;
                }
            }
            // Closes the part with CRLF and the "--*****--" closing boundary, then flushes before
            // the response is read.
            dos.writeBytes(rn);
            dos.writeBytes(hh);
            dos.writeBytes(boundary);
            dos.writeBytes(hh);
            dos.writeBytes(rn);
            dos.flush();

            // Reading the response waits for the server and fails if the body sent does not match
            // the declared length. ResponseStreamDecoder wraps the raw stream before the response
            // is read.
            reader = new BufferedReader(new InputStreamReader(new ResponseStreamDecoder(conn.getInputStream())));

            String line = "";
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            if (statsReporter != null) {
                long delta = System.currentTimeMillis() - duration;
                // Timing is reported with the fixed code 14 and the declared content length, not
                // the number of bytes actually read.
                statsReporter.reportTiming(14, remoteHost, delta, contentLength, context);
                statsReporter.addTraffic(context, calcUploadCost(uploadUrl.length(), end - start, CommonUtils.getUtf8Length(sb.toString())));
            }
            if(cb!=null){
                cb.onCompleted();
            }

            return sb.toString();
        } catch (IOException e) {
            e.printStackTrace();
            if (statsReporter != null) {
                // Reports failure for this host, notifies the callback, and rethrows, which lets
                // uploadFileWithHosts move to the next host.
                statsReporter.reportStatus(14, remoteHost, true, context);
            }
            if (cb != null) {
                cb.onFailed();
            }
            throw e;
        } finally {
            // Runs on every path, so a failed attempt reports status with true and then again with
            // false.
            if (statsReporter != null) {
                statsReporter.reportStatus(14, remoteHost, false, context);
            }
            Log.v(TAG, "http uploadFile to " + uploadUrl + " result " + sb.toString() + " cost " + (System.currentTimeMillis() - duration)
                + " ms");
            // All three streams are closed inside one try. If an earlier close throws, the later
            // ones are skipped and the error is only printed.
            try {
                if (raf != null) {
                    raf.close();
                }
                if (dos != null) {
                    dos.close();
                }
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
