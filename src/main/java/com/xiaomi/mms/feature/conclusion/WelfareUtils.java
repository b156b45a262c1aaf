/*
 * Static helpers for welfare reminders. remindWelfare starts a background ReportTask through
 * fetchWelfare the first time it runs with inProgress set and a non-empty URL, then stores the
 * time in the MMS preferences, so it never fires again while that preference is set. buildBaseJson
 * builds the common JSON fields, the app type and the device uuid. getWelfareTitleRes maps remind
 * type ids to title strings.
 */
package com.xiaomi.mms.feature.conclusion;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.android.mms.util.MmsPreferenceManager;
import com.miui.mmslite.R;

import com.xiaomi.channel.tools.AsyncTaskUtils;
import com.xiaomi.common.library.device.DeviceUtils;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class WelfareUtils {
    public static JSONObject buildBaseJson(Context context) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("app_type", "message");
        obj.put("uuid", DeviceUtils.getUuid(context));

        return obj;
    }

    public static void fetchWelfare(Context context, String url, int remindTypeId) {
        AsyncTaskUtils.executeOnPoolOne(new ReportTask(context, remindTypeId, url), new Void[0]);
    }

    /**
     * 1 maps to the share title, 2 to the lottery title and 3 to the win title; any other id, such
     * as 0, keeps the generic welfare_title.
     */
    static int getWelfareTitleRes(int remindTypeId) {
        int titleResId = R.string.welfare_title;
        switch (remindTypeId) {
            case 1:
                titleResId = R.string.welfare_title_share;
                break;
            case 2:
                titleResId = R.string.welfare_title_lottery;
                break;
            case 3:
                titleResId = R.string.welfare_title_win;
                break;
        }

        return titleResId;
    }

    /**
     * Does nothing when inProgress is false.
     */
    public static void remindWelfare(Context context, boolean inProgress, String url,
            int remindTypeId) {
        long millis = System.currentTimeMillis();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);

        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        if (inProgress) {
            SharedPreferences prefs = MmsPreferenceManager.getMmsSharedPreferences(context);

            // A stored value of 0 means no reminder has been sent. The timestamp is written as
            // soon as the task is started, whatever the task's outcome, so a failed report is not
            // retried.
            long lastDate = prefs.getLong("pref_welfare_last_remaind_time", 0);
            if (lastDate == 0 && !TextUtils.isEmpty(url)) {
                fetchWelfare(context, url, remindTypeId);
                prefs.edit().putLong("pref_welfare_last_remaind_time", millis)
                        .commit();
            }
        }
    }
}
