/*
 * Performs the data update on the IntentService worker thread. When an update is due, it first
 * broadcasts two refresh intents to its own package. Then it finds receivers registered for the
 * registration action, reads a comma-separated list of service names from each one's meta-data
 * XML, and posts those names with a device hash as a signed form to the update URL. On a zero
 * result code, it sends each owning package the water mark for its service and stores the current
 * time as the last update time, which DataUpdateReceiver reads to decide when the next update is
 * due.
 */
package com.miui.cloudservice.dataUpdate;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Xml;

import com.miui.cloudservice.util.CloudPreferences;
import com.miui.cloudservice.util.NetworkUtils;
import com.miui.mmslite.StyleableAttrs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mifx.miui.net.CloudClient;
import mifx.miui.telephony.exception.IllegalDeviceException;
import mifx.miui.util.ApiUrls;
import mifx.miui.util.CommonUtils;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class DataUpdateService extends IntentService {
    private static HashMap<String, String> sServicePackages;
    
    public DataUpdateService() {
        super("DataUpdateService");
    }
    
    private void broadcastSmsRulesUpdate() {
    	Intent intent = new Intent("updateSmsRules");
    	intent.setPackage(getPackageName());
    	sendBroadcast(intent);
    }

    /**
     * Builds the service-name-to-package map once per process; synchronized and null-checked so
     * concurrent callers share the first result, and packages installed later are not picked up.
     * When two packages list the same service name, the one scanned later wins. An exception for
     * one receiver is printed and skipped, so a malformed meta-data file drops only that package.
     */
    private static synchronized void buildServicePackageMap(Context context) {
        if (sServicePackages == null) {
        	sServicePackages = new HashMap<String, String>();
            PackageManager pkgMgr = context.getPackageManager();
            List<ResolveInfo> infoList = pkgMgr.queryBroadcastReceivers(new Intent("com.xiaomi.dataUpdate.REGISTRATION"), PackageManager.GET_META_DATA);
            for (ResolveInfo info : infoList) {
            	try {
                    ActivityInfo activityInfo = info.activityInfo;
                    XmlResourceParser parser = activityInfo.loadXmlMetaData(pkgMgr, "com.xiaomi.dataUpdate");
                    AttributeSet attrSet = Xml.asAttributeSet(parser);
                    
                    int type;
                    // Advances to the first start tag so the attribute set refers to the root
                    // element's attributes.
                    do {
                        type = parser.next();
                    } while (type != XmlPullParser.END_DOCUMENT 
                    		&& type != XmlPullParser.START_TAG);

                    // A wrong root tag is only logged; attributes are still read from the element
                    // where the parser stopped.
                    if (!"data-update".equals(parser.getName())) {
                        Log.d("DataUpdateService", "Meta-data does not start with data-update tag");
                    }
                    
                	TypedArray resArr = pkgMgr.getResourcesForApplication(activityInfo.applicationInfo)
                			.obtainAttributes(attrSet, StyleableAttrs.styleableAttrs11);
                	try {
                		String serviceNames = resArr.getString(0);
                        // Example: "a, b" yields keys "a" and "b", both mapped to this package. A
                        // missing attribute gives null, whose split throws and is caught by the
                        // outer handler.
                        for (String serviceName : serviceNames.split(",")) {
                        	sServicePackages.put(serviceName.trim(), activityInfo.packageName);
                        }
                	} catch (IllegalArgumentException e) {
                		Log.d("DataUpdateService", activityInfo.packageName + " micloud-push attrs error");
                	} finally {
                		// Recycled in finally so the typed array is released even when reading the
                		// names fails.
                		resArr.recycle();
                	}
    			} catch (Exception e) {
    				e.printStackTrace();
    			}
            }
            
            for (String serviceName : sServicePackages.keySet()) {
            	Log.d("DataUpdateService", "{serviceName:" + serviceName + ", packageName:" + sServicePackages.get(serviceName) + "}");
            }
        }
    }

	@Override
	protected void onHandleIntent(Intent intent) {
        SharedPreferences cloudPref = CloudPreferences.getCloudPreferences(this);
        // Checked again because the alarm path starts this service without a due check, and queued
        // intents would otherwise repeat the work after a successful update.
        if (DataUpdateReceiver.isUpdateDue(this)) {
            broadcastSmsRulesUpdate();
            notifyYellowPageCacheUpdate();
            
            buildServicePackageMap(this);
            
            // With no registered service there is nothing to request, and the last update time is
            // left unchanged, so the next trigger tries again.
            if (sServicePackages.size() == 0) {
                return;
            }
            
            String result = null;
            try {
                // Any network or signing failure leaves result null, so nothing is broadcast and
                // the timestamp stays unchanged.
                result = postUpdateRequest();
            } catch (Exception e) {
                e.printStackTrace();
            }
            
            if (result != null) {
                try {
                    UpdateResponse rsp = new UpdateResponse(this, result);
                    
                    Log.d("DataUpdateService", rsp.toString());
                    
                    if (rsp.mCode == 0) {
                    	for (String serviceName : sServicePackages.keySet()) {
                    		String packageName = sServicePackages.get(serviceName);
                    		// getLong throws JSONException if the data lacks this name; the
                    		// handler below then skips the remaining broadcasts and the timestamp
                    		// write.
                    		long waterMark = rsp.mData.getLong(serviceName);
                    		Intent intent2 = new Intent("com.xiaomi.dataUpdate.RECEIVE");
                    		intent2.setPackage(packageName);
                    		intent2.putExtra("water_mark", waterMark);
                    		intent2.putExtra("service_name", serviceName);
                    		sendBroadcast(intent2);
                    	}
                        long lastUpdateTime = cloudPref.getLong("last_update_time", 0l);
                        if (lastUpdateTime > 0) {
                        	Log.d("DataUpdateService", "The distance last update time:" + (System.currentTimeMillis() - lastUpdateTime));
                        }
                        // The timestamp that isUpdateDue compares against is written only after a
                        // zero-code response has been handled.
                        cloudPref.edit().putLong("last_update_time", System.currentTimeMillis()).apply();
                    }
                } catch (JSONException e) {
					e.printStackTrace();
				}
            }
        }
	}
	
    /**
     * Builds JSON such as {"version":…, "imei":<hash>, "data":["a","b"]} and sends it as the form
     * field content, together with appkey and sign. Returns the body text on HTTP 200, or null for
     * any other status.
     */
    private String postUpdateRequest() throws Exception {
        HttpPost post = new HttpPost(ApiUrls.URL);
        JSONObject jsonObj = new JSONObject();
        jsonObj.put("version", Build.VERSION.INCREMENTAL);
        String imei;
        try {
            imei = CloudClient.getDeviceId(this);
        } catch (IllegalDeviceException e) {
            imei = "";
        }
        // Only the int hashCode of the string is sent, not the identifier itself.
        jsonObj.put("imei", imei.hashCode());
        
        JSONArray jsonArr = new JSONArray();
        for (String serviceName : sServicePackages.keySet()) {
            jsonArr.put(serviceName);
        }
        jsonObj.put("data", jsonArr);
        
        String jsonStr = jsonObj.toString();
        Log.d("DataUpdateService", jsonStr);
        
        Map<String, String> params = new HashMap<String, String>();
        params.put("content", jsonStr);
        
        // The sign is computed before appkey and sign are added to params, so it covers only the
        // content field.
        String sign = CommonUtils.buildSign(params, getPackageName(), "YOUR_APP_SECRET");
        params.put("appkey", getPackageName());
        params.put("sign", sign);
        List<NameValuePair> paramList = new ArrayList<NameValuePair>();
        for (String key : params.keySet()) {
            paramList.add(new BasicNameValuePair(key, params.get(key)));
        }
        post.setEntity(new UrlEncodedFormEntity(paramList, "UTF-8"));

        HttpResponse response = NetworkUtils.getHttpClient().execute(post);
        int statusCode = response.getStatusLine().getStatusCode();

        String resposeContent = null;
        if (statusCode == HttpStatus.SC_OK) {
            StringBuilder builder = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()), 1024);
            try {
                // readLine drops line breaks, so a multi-line body is joined into one string.
                for (String line = null; (line = reader.readLine()) != null;) {
                    builder.append(line);
                }
            } catch (IOException e) {
			    e.printStackTrace();
            } finally {
                reader.close();
            }
            // After a read error, whatever text was read up to that point is still returned.
            resposeContent = builder.toString();
        } else {
            Log.d("DataUpdateService", "Server error: " + statusCode + " " + response.getStatusLine());
        }

        return resposeContent;
    }

	private void notifyYellowPageCacheUpdate() {
		Intent intent = new Intent("com.miui.yellowpage.UPDATE_CACHED");
		intent.setPackage(getPackageName());
		sendBroadcast(intent);
	}
}
