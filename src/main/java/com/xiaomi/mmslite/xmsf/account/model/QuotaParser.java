/*
 * Builds and serializes the storage quota held in quotaInfo. loadFromJson reads the same JSON
 * shape that toJson writes (keys mTotal, mUsed, mWarn and mItemInfoList), so a quota survives a
 * round trip. loadFromMap reads a map with total, used, warn and items keys instead. loadFromJson
 * always replaces quotaInfo, with null on null or malformed input, while loadFromMap leaves it
 * unchanged when the "quota" value is not a Map.
 */
package com.xiaomi.mmslite.xmsf.account.model;

import android.util.Log;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuotaParser {
    private StorageQuota quotaInfo;
    private String mUserId;

    public QuotaParser(String userId) {
        this.mUserId = userId;
    }

    public void loadFromJson(String jsonStr) {
        this.quotaInfo = parseJson(jsonStr);
    }

    public String toJson() {
        return quotaToJson(this.quotaInfo);
    }

    public void loadFromMap(Map params) {
        Object quotaMap = params.get("quota");
        if (quotaMap instanceof Map) {
            this.quotaInfo = parseQuotaMap((Map) quotaMap);
        }
    }

    public StorageQuota getQuotaInfo() {
        return this.quotaInfo;
    }

    private StorageQuota parseJson(String string) {
        JSONObject jsonObject;
        StorageQuota quota = null;
        // Null input returns null without logging. optLong and optString fill missing fields with
        // 0 and an empty string.
        if (string == null) {
            return quota;
        }
        try {
            JSONObject object = new JSONObject(string);
            quota = new StorageQuota(this, object.optLong("mTotal"), object.optLong("mUsed"), object.optString("mWarn"));
            JSONArray array = object.optJSONArray("mItemInfoList");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    // getJSONObject throws if an element is not an object. That discards the whole
                    // quota, including items already added, and the method returns null.
                    jsonObject = array.getJSONObject(i);
                    quota.addItem(new StorageItem(this, jsonObject.optString("mName"), jsonObject.optString("mLocalizedName"), jsonObject.optLong("mUsed")));
                }
            }
            return quota;
        } catch (JSONException e) {
            Log.e("MiCloudStatusInfo", "fromJson failed with string == " + string, e);
            return null;
        }
    }

    private String quotaToJson(StorageQuota quotaInfo) {
        // A null quota serializes to an empty string, the same value returned on a JSON error.
        if (quotaInfo == null) {
            return "";
        }
        try {
            JSONObject object = new JSONObject();
            JSONArray array = new JSONArray();
            ArrayList items = quotaInfo.getItems();
            if (items != null) {
                for (int i = 0; i < items.size(); i++) {
                    StorageItem item = (StorageItem) items.get(i);
                    JSONObject json = new JSONObject();
                    // putOpt skips null values, so a null name or warning leaves its key out, and
                    // parseJson later reads that key back as an empty string.
                    json.putOpt("mName", item.getName());
                    json.putOpt("mLocalizedName", item.getLocalizedName());
                    json.put("mUsed", item.getUsed());
                    array.put(json);
                }
                object.put("mItemInfoList", array);
            }
            object.put("mTotal", quotaInfo.getTotal());
            object.put("mUsed", quotaInfo.getUsed());
            object.putOpt("mWarn", quotaInfo.getWarn());
            return object.toString();
        } catch (JSONException e) {
            Log.e("MiCloudStatusInfo", "toJson failed ", e);
            return "";
        }
    }

    private StorageQuota parseQuotaMap(Map quotaMap) {
        long total = 0;
        long used = 0;
        String warn = "";
        Object totalObj = quotaMap.get("total");
        // total is read only from a Long, so an Integer total stays 0. used and item sizes accept
        // either Integer or Long and are widened to long.
        if (totalObj instanceof Long) {
            total = ((Long) totalObj).longValue();
        }
        Object usedObj = quotaMap.get("used");
        if (usedObj instanceof Integer) {
            used = (long) ((Integer) usedObj).intValue();
        } else if (usedObj instanceof Long) {
            used = ((Long) usedObj).longValue();
        }
        Object warnObj = quotaMap.get("warn");
        if (warnObj instanceof String) {
            warn = (String) warnObj;
        }
        StorageQuota quota = new StorageQuota(this, total, used, warn);
        Object itemMapObj = quotaMap.get("items");
        // Only four fixed item keys are read, in this order, and each only when its value is a
        // map. Other keys in items are ignored, and this order becomes the item order that toJson
        // writes.
        if (itemMapObj instanceof Map) {
            Map itemMap = (Map) itemMapObj;
            Object dkObj = itemMap.get("Duokan");
            if (dkObj instanceof Map) {
                quota.addItem(parseItem("Duokan", (Map) dkObj));
            }
            Object imgObj = itemMap.get("GalleryImage");
            if (imgObj instanceof Map) {
                quota.addItem(parseItem("GalleryImage", (Map) imgObj));
            }
            Object appObj = itemMap.get("AppData");
            if (appObj instanceof Map) {
                quota.addItem(parseItem("AppData", (Map) appObj));
            }
            Object vidObj = itemMap.get("GalleryVideo");
            if (vidObj instanceof Map) {
                quota.addItem(parseItem("GalleryVideo", (Map) vidObj));
            }
        }
        return quota;
    }

    private StorageItem parseItem(String name, Map itemMap) {
        // A missing or wrongly typed field falls back to an empty localized name or 0 used. The
        // item name comes from the caller's key, not from the map.
        String localized = "";
        long used = 0;
        Object localizedObj = itemMap.get("localized_name");
        if (localizedObj instanceof String) {
            localized = (String) localizedObj;
        }
        Object usedObj = itemMap.get("used");
        if (usedObj instanceof Integer) {
            used = (long) ((Integer) usedObj).intValue();
        } else if (usedObj instanceof Long) {
            used = ((Long) usedObj).longValue();
        }
        return new StorageItem(this, name, localized, used);
    }
}
