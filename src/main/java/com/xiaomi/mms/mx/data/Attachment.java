package com.xiaomi.mms.mx.data;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A file of a Mi-talk message: kept on the rich media server under shareId, and on the phone
 * under filename once downloaded; a voice message also has its length.
 */
public class Attachment {
    public long attId;
    public String filename;
    public String shareId;
    /** The length of a voice message in milliseconds. */
    public long playTime;

    /**
     * The attachments a message's mx_extension lists: a JSON object (the form the cloud sync
     * uploads) whose "attachments" array holds them; none when it lists none.
     */
    public static List<Attachment> fromJson(String json) {
        List<Attachment> attachments = new ArrayList<Attachment>();
        if (TextUtils.isEmpty(json)) {
            return attachments;
        }
        try {
            JSONArray array = new JSONObject(json).getJSONArray("attachments");
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                Attachment attachment = new Attachment();
                attachment.attId = item.optLong("attId");
                attachment.filename = item.optString("filename", null);
                attachment.shareId = item.optString("shareId", null);
                attachment.playTime = item.optLong("playTime");
                attachments.add(attachment);
            }
        } catch (JSONException e) {
            attachments.clear();
        }
        return attachments;
    }

    public static String toJson(List<Attachment> attachments) {
        JSONArray array = new JSONArray();
        try {
            for (Attachment attachment : attachments) {
                array.put(new JSONObject().put("attId", attachment.attId).putOpt("filename", attachment.filename)
                        .putOpt("shareId", attachment.shareId).put("playTime", attachment.playTime));
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return "{\"attachments\":" + array + "}";
    }
}
