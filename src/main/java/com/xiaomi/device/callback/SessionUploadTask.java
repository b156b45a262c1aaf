package com.xiaomi.device.callback;

import com.xiaomi.device.AppInfo;
import com.xiaomi.device.Task;
import com.xiaomi.device.ThreadDeleter;
import com.xiaomi.stat.event.StatRecord;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Builds the upload payload from every stored record and hands it on with the newest record's
 * time, or an empty payload when nothing is stored.
 */
public class SessionUploadTask implements Task {
    private final long uploadInterval;
    private final ValueListener listener;

    public SessionUploadTask(long uploadInterval, ValueListener listener) {
        this.uploadInterval = uploadInterval;
        this.listener = listener;
    }

    public void execute() {
        List<StatRecord> records = new ThreadDeleter().getRecords();
        if (records.isEmpty()) {
            listener.onValue("", 0);
            return;
        }
        try {
            JSONArray events = new JSONArray();
            for (StatRecord record : records) {
                events.put(new JSONObject().put("category", record.category).put("key", record.key)
                        .put("type", record.type).put("value", record.value)
                        .put("ts", record.timeStamp).put("extra", record.extra));
            }
            JSONObject payload = new JSONObject().put("app_id", AppInfo.getAppId())
                    .put("app_version", AppInfo.getVersion()).put("upload_interval", uploadInterval)
                    .put("events", events);
            listener.onValue(payload.toString(), records.get(records.size() - 1).timeStamp);
        } catch (JSONException e) {
            listener.onValue("", 0);
        }
    }
}
