/*
 * Fetches JSON over HTTP and stores the first object of its response.docs array in ContentCache,
 * keyed by toCacheKey of the url field. getStatus runs doRequest, which returns a numeric status,
 * and retries once after 30 seconds on a server error. The connection, request method and POST
 * body come from the inherited openConnection2, method and getPostBody; url only feeds the cache
 * key, so setUrl must run before getStatus for readers to find the cached entry.
 */
package com.miui.yellowpage.request;

import android.content.Context;
import android.text.TextUtils;

import com.miui.yellowpage.service.ContentCache;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;

import mifx.miui.provider.yellowpage.request.BaseHttpRequest;
import mifx.miui.provider.yellowpage.utils.YellowPageLog;
import com.xiaomi.channel.tools.NetworkUtils2;
import mifx.miui.util.CryptoUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CachedJsonRequest extends BaseHttpRequest {
	private String url;

	public CachedJsonRequest(Context context, String name) {
		super(context, name);
	}

	@Override
	public int getStatus() {
		// doRequest returns 0 on success, 1 when there is no network at the start, 2 on a socket
		// timeout, 4 on a server error, and 5 for any other non-200 code or bad JSON. An
		// IOException gives 1 or 2, depending on whether the network is still connected.
		int status = doRequest();
		// 4: server error
		if (status == 4) {
			try {
				YellowPageLog.debug("CachedJSONRequest", "server error, sleep 30000ms and retry");
				// Only one retry happens; if the sleep is interrupted, the first status 4 is
				// returned.
				Thread.sleep(30000); // sleep 30s
				status = doRequest();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		return status;
	}

	/***
	 * 联网获取并缓存json
	 */
	private int doRequest() {
		int statusCode = 0; // stays 0 when the request succeeds
		if (!NetworkUtils2.isNetworkConnected(mContext)) {
			YellowPageLog.debug("CachedJSONRequest", "The network is not connected");
			return 1;
		}

		DataOutputStream out = null;
		BufferedReader reader = null;
        HttpURLConnection conn = null;
		try {
		    conn = openConnection2();
            conn.connect();
			// The body is written after connect and before getResponseCode, which sends the
			// request and waits for the reply.
			if (TextUtils.equals(method, "POST")) {
                out = new DataOutputStream(conn.getOutputStream());
                out.writeBytes(getPostBody());
                out.flush();
			}

			final int responseCode = conn.getResponseCode();
			YellowPageLog.debug("CachedJSONRequest", "getStatus:The response code is:" + responseCode);
			// 请求成功
			if (responseCode == HttpURLConnection.HTTP_OK) {
				reader = new BufferedReader(
						new InputStreamReader(conn.getInputStream()));
				StringBuilder sb = new StringBuilder();

				String tempStr;
				// readLine drops line breaks, so the JSON is parsed from the lines joined
				// together.
				while ((tempStr = reader.readLine()) != null) {
					sb.append(tempStr);
				}

				String response = sb.toString();
				if (response != null) {
					// 缓存
					JSONObject json = new JSONObject(response);
					JSONObject resonseObject = json.optJSONObject("response");
					if (resonseObject != null) {
                        JSONArray docsArray = resonseObject.optJSONArray("docs");
                        // Only docs[0] is cached. A missing response object or an empty docs array
                        // leaves the cache unchanged, yet the status is still 0.
                        if (docsArray != null && docsArray.length() > 0) {
                            ContentCache.putCachedContent(mContext, toCacheKey(url),
                                    docsArray.getJSONObject(0).toString());
                        }
					}
				} else {
				    statusCode = 3;
				}
			} else {
			    if (isServerError(responseCode)) {
			        statusCode = 4;
			    } else {
			        statusCode = 5;
			    }
			}
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			statusCode = 2;
		} catch (IOException e) {
            // If the network still reports connected, the status is 1; otherwise it is 2.
            if (NetworkUtils2.isNetworkConnected(mContext)) {
                statusCode = 1;
            } else {
                statusCode = 2;
            }
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
			statusCode = 5;
		} finally {
            // Cleanup closes the reader, disconnects, then closes the output stream; a failure
            // while closing a stream is only logged.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
		    if (conn != null) {
		        conn.disconnect();
		    }
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		YellowPageLog.debug("CachedJSONRequest", "getStatus:The status code is " + statusCode);
		return statusCode;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * Callers that read the cache must derive the key the same way, from the same URL string.
	 */
	public static String toCacheKey(String url) {
		return CryptoUtils.sha(url);
	}
}
