/*
 * Loads, caches and classifies festival entries, and picks the visual style for them. Entries come
 * from the JSON string that saveStartInfos stores in the MMS shared preferences, or from built-in
 * resource arrays when that string is missing, empty or yields no entries. getFestivalByType scans
 * the entries at most once per local day and caches the one whose window contains the current time
 * in currentStartInfo. It then filters that entry by its highlight or activity type against stored
 * last-shown times. clearCache resets the cache so the next lookup rescans; StartInfoDownloadTask
 * calls it after saving new data. getStyle maps the cached festival to one of the two styles built
 * in the static block.
 */
package com.xiaomi.mms.utils.festival;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.android.mms.MmsApp;
import com.android.mms.util.MmsPreferenceManager;
import com.miui.mmslite.R;
import com.xiaomi.mms.channel.common.network.HttpRequester;
import com.xiaomi.mms.utils.log.LogHelper;

import app.log.HashUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FestivalStartUtils {
    /**
     * Read from the application resources when the class is first loaded, so MmsApp must already
     * have an application instance by then.
     */
    public static final String thanksgivingName = MmsApp.getApplication().getResources().getString(R.string.festival_thanksgiving_name);
    /**
     * Downloaded images live in this subdirectory of the app's private files directory.
     */
    public static final String imageDir = (MmsApp.getApplication().getFilesDir().getAbsolutePath() + "/" + "festival_start_image");
    public static HashMap<String, FestivalStyle> styleMap = new HashMap();
    /**
     * Shared and unsynchronized cache; together with lastCheckTime it is valid only for the local
     * day in which it was filled.
     */
    public static FestivalStartInfo currentStartInfo = null;
    /**
     * For any present-day time, -1 is more than a day away, so the first lookup always scans.
     */
    public static long lastCheckTime = -1;
    /**
     * Each entry is a yyyyMMdd day checked by isFestivalDate.
     */
    public static final String[] festivalDates = new String[]{"20150218", "20160207", "20170127", "20180215", "20190204", "20200124"};

    static {
        // Two fixed styles are registered here, keyed "normal" and "newyear"; getStyle falls back
        // to "normal".
        FestivalStyle normalStyle = new FestivalStyle();
        normalStyle.backgroundRes = R.drawable.festival_normal_start_bg;
        normalStyle.sendButtonRes = R.drawable.festival_start_send_normal_btn_bg;
        normalStyle.enterButtonRes = R.drawable.festival_start_enter_normal_btn_bg;
        normalStyle.selectRes = R.drawable.festival_normal_select_bg;
        normalStyle.titleRes = R.drawable.festival_normal_title_bg;
        normalStyle.titleColor = R.color.eighty_pecent_black;
        normalStyle.messageLayoutRes = R.drawable.festival_message_layout_normal_bg;
        normalStyle.splitColor = R.color.festival_message_split_normal_color;
        normalStyle.buttonRes = R.drawable.festival_normal_button_bg;
        normalStyle.buttonTextColor = R.color.eighty_pecent_black;
        normalStyle.ctsImageRes = 0;
        normalStyle.coupletImageRes = 0;
        normalStyle.recommendImageRes = 0;
        normalStyle.ctsTextRes = R.drawable.festival_funny_item_text_bg;
        normalStyle.coupletTextRes = R.drawable.festival_funny_item_text_bg;
        normalStyle.recommendTextRes = R.drawable.festival_funny_item_text_bg;
        normalStyle.messageTextColor = R.color.eighty_pecent_black;
        normalStyle.recommendTextRes = R.drawable.festival_funny_item_text_bg;
        normalStyle.ctsOptionButtonRes = R.drawable.festival_cts_option_normal_btn_bg;
        normalStyle.highlightTextColor = R.color.search_high_light_text_color;
        styleMap.put("normal", normalStyle);
        FestivalStyle newYearStyle = new FestivalStyle();
        newYearStyle.backgroundRes = R.drawable.festival_spring_start_bg;
        newYearStyle.sendButtonRes = R.drawable.festival_start_send_spring_btn_bg;
        newYearStyle.enterButtonRes = R.drawable.festival_start_enter_spring_btn_bg;
        newYearStyle.selectRes = R.drawable.festival_spring_select_bg;
        newYearStyle.titleRes = R.drawable.festival_spring_title_bg;
        newYearStyle.titleColor = R.color.festival_spring_title_color;
        newYearStyle.messageLayoutRes = R.drawable.festival_message_layout_spring_bg;
        newYearStyle.splitColor = R.color.festival_message_split_spring_color;
        newYearStyle.buttonRes = R.drawable.festival_spring_button_bg;
        newYearStyle.buttonTextColor = 17170443;
        newYearStyle.ctsImageRes = R.drawable.festival_spring_cts_image_bg;
        newYearStyle.coupletImageRes = R.drawable.festival_spring_couplet_image_bg;
        newYearStyle.recommendImageRes = R.drawable.festival_spring_recommend_image_bg;
        newYearStyle.ctsTextRes = R.drawable.festival_spring_cts_text_bg;
        newYearStyle.coupletTextRes = R.drawable.festival_spring_couplet_text_bg;
        newYearStyle.recommendTextRes = R.drawable.festival_spring_recommend_text_bg;
        newYearStyle.messageTextColor = 17170443;
        newYearStyle.ctsOptionButtonRes = R.drawable.festival_cts_option_spring_btn_bg;
        newYearStyle.highlightTextColor = R.color.cts_spring_high_light_text_color;
        styleMap.put("newyear", newYearStyle);
    }

    /**
     * Makes the next getFestivalByType call reload and rescan the saved entries.
     */
    public static void clearCache() {
        currentStartInfo = null;
        lastCheckTime = -1;
    }

    public static void postUpdateBroadcast() {
        // The runnable runs on the main thread, whichever thread calls this.
        new Handler(Looper.getMainLooper()).post(new UpdateBroadcastRunnable());
    }

    public static String getLocalImagePath(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        // The file name is the MD5 of the URL, so the same URL always maps to the same file and a
        // repeat download is skipped.
        return imageDir + File.separator + HashUtils.md5(url) + ".png";
    }

    /**
     * Sets localPath for each entry whose image is already on disk or downloads now. The result is
     * true on every path; a failure for one image is logged or leaves that localPath unchanged.
     */
    public static boolean downloadImages(Context context, List<FestivalStartInfo> activities) {
        File imageDirFile = new File(imageDir);
        if (!imageDirFile.exists()) {
            try {
                // If the directory cannot be made, each FileOutputStream below throws
                // FileNotFoundException, which is logged per image.
                imageDirFile.mkdirs();
            } catch (Exception e) {
            }
        }
        for (FestivalStartInfo activity : activities) {
            String url = activity.getImageUrl();
            if (!TextUtils.isEmpty(url) && url.startsWith("http://")) {
                String path = getLocalImagePath(url);
                File file = new File(path);
                // An existing file is reused without checking its contents.
                if (file.exists()) {
                    activity.localPath = path;
                } else {
                    try {
                        if (HttpRequester.downloadFile(activity.getImageUrl(), new FileOutputStream(path), context)) {
                            activity.localPath = path;
                        } else {
                            // A failed download removes the partial file, so the exists check does
                            // not reuse it next time.
                            file.delete();
                        }
                    } catch (FileNotFoundException e2) {
                        LogHelper.error("FestivalStartUtils", "download " + url + " to " + path + " failed : " + e2);
                    }
                }
            }
        }
        return true;
    }

    /**
     * Returns the saved entries, or the built-in defaults when nothing was saved or no entry could
     * be parsed.
     */
    public static List<FestivalStartInfo> loadStartInfos() {
        List<FestivalStartInfo> activities = new ArrayList();
        String jsonString = MmsPreferenceManager.getMmsSharedPreferences(MmsApp.getApplication()).getString("festival_startinfo", null);
        if (!TextUtils.isEmpty(jsonString)) {
            try {
                // A JSONException partway through keeps the entries parsed before it; the defaults
                // take over only when none were parsed.
                JSONArray results = new JSONArray(jsonString);
                for (int i = 0; i < results.length(); i++) {
                    JSONObject activityObject = results.getJSONObject(i);
                    FestivalStartInfo activity = new FestivalStartInfo();
                    activity.setName(activityObject.getString("festival"));
                    activity.setStartTime(Long.valueOf(activityObject.getLong("starttime")));
                    activity.setEndTime(Long.valueOf(activityObject.getLong("endtime")));
                    activity.setHighlightType(activityObject.getInt("highlighttype"));
                    activity.setActivityType(activityObject.getInt("activitytype"));
                    // getString throws when a required key is missing, which ends the loop for the
                    // rest of the array.
                    activity.setImageUrl(activityObject.getString("imageurl"));
                    // The key is optional: saveStartInfos omits it when no image was downloaded.
                    activity.localPath = activityObject.optString("localpath", null);
                    activities.add(activity);
                }
            } catch (JSONException e) {
                LogHelper.error(e);
            }
        }
        if (activities == null || activities.size() == 0) {
            return loadDefaultStartInfos();
        }
        return activities;
    }

    /**
     * Writes all entries as one JSON array string under festival_startinfo; if any entry fails to
     * serialize, it returns false and stores nothing.
     */
    public static boolean saveStartInfos(List<FestivalStartInfo> activities) {
        JSONArray results = new JSONArray();
        for (FestivalStartInfo activity : activities) {
            JSONObject activityObject = new JSONObject();
            try {
                activityObject.put("festival", activity.getName());
                // The Long times are stored as JSON numbers, which loadStartInfos reads back with
                // getLong.
                activityObject.put("starttime", activity.startTime);
                activityObject.put("endtime", activity.endTime);
                activityObject.put("highlighttype", activity.getHighlightType());
                activityObject.put("activitytype", activity.getActivityType());
                activityObject.put("imageurl", activity.getImageUrl());
                // A null localPath leaves the key out of the object, which is why loadStartInfos
                // reads it with optString.
                activityObject.put("localpath", activity.localPath);
                results.put(activityObject);
            } catch (JSONException e) {
                LogHelper.error(e);
                return false;
            }
        }
        SharedPreferences.Editor editor = MmsPreferenceManager.getMmsSharedPreferences(MmsApp.getApplication()).edit();
        editor.putString("festival_startinfo", results.toString());
        editor.commit();
        return true;
    }

    /**
     * Builds entries from three resource arrays read by the same index, so the start-day and
     * day-count arrays need at least as many items as the name array.
     */
    public static List<FestivalStartInfo> loadDefaultStartInfos() {
        List<FestivalStartInfo> activities = new ArrayList();
        try {
            // Dates are parsed as local midnight in the default time zone.
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
            Resources resources = MmsApp.getApplication().getResources();
            String[] names = resources.getStringArray(R.array.init_festival_name);
            String[] startDays = resources.getStringArray(R.array.init_festival_start_time);
            String[] days = resources.getStringArray(R.array.init_festival_days);
            for (int i = 0; i < names.length; i++) {
                FestivalStartInfo activity = new FestivalStartInfo();
                activity.setName(names[i]);
                long startTime = format.parse(startDays[i]).getTime();
                activity.setStartTime(Long.valueOf(startTime));
                // The window is a whole number of days; for 3 days the end is startTime +
                // 259200000 ms, and the L suffix keeps the product in long arithmetic.
                activity.setEndTime(Long.valueOf(startTime + Integer.valueOf(days[i]).intValue() * 86400000L));
                activity.setActivityType(0);
                activity.setHighlightType(0);
                activities.add(activity);
            }
            return activities;
        } catch (ParseException e) {
            LogHelper.error(e);
            return activities;
        }
    }

    public static FestivalStartInfo getActivityFestival() {
        return getFestivalByType(1);
    }

    public static FestivalStartInfo getHighlightFestival() {
        return getFestivalByType(0);
    }

    public static FestivalStartInfo getCurrentFestival() {
        return getFestivalByType(2);
    }

    /**
     * Returns the current festival unless a stored attachment time later than its start shows it
     * was already handled; with no current festival the result is null.
     */
    public static FestivalStartInfo getPendingAttachmentFestival() {
        FestivalStartInfo startInfo = getCurrentFestival();
        // The default -1 counts as never handled.
        if (startInfo == null || MmsPreferenceManager.getMmsSharedPreferences(MmsApp.getApplication()).getLong("festival_last_start_attachment_time", -1) <= startInfo.startTime.longValue()) {
            return startInfo;
        }
        return null;
    }

    // type 0 checks the highlight type, 1 the activity type, 2 returns the running festival as is
    public static FestivalStartInfo getFestivalByType(int type) {
        // The scan runs at most once per local day: the first call of a day reloads the entries
        // and keeps the first one whose window contains now. Later calls that day reuse that
        // entry, even if its endTime passes in the meantime.
        long currentTime = System.currentTimeMillis();
        if (!isSameDay(currentTime, lastCheckTime)) {
            clearCache();
            for (FestivalStartInfo startInfo : loadStartInfos()) {
                try {
                    long startTime = startInfo.startTime.longValue();
                    long endTime = startInfo.endTime.longValue();
                    // Both bounds are exclusive, so an entry starting exactly now does not match.
                    if (currentTime > startTime && currentTime < endTime) {
                        currentStartInfo = startInfo;
                        break;
                    }
                } catch (NumberFormatException e) {
                    LogHelper.error(e);
                } catch (OutOfMemoryError e2) {
                    LogHelper.error(e2);
                }
            }
            lastCheckTime = currentTime;
        }
        // With no running festival every type gets null; type 2 skips the stored-time filter.
        if (currentStartInfo == null || type == 2) {
            return currentStartInfo;
        }
        boolean highlight = type == 0;
        int currentType = highlight ? currentStartInfo.getHighlightType() : currentStartInfo.getActivityType();
        // A type code of 2 means the entry is returned on every call.
        if (currentType == 2) {
            return currentStartInfo;
        }
        // Highlight and activity lookups keep separate stored times; -1 means none was recorded.
        long startLastTime = MmsPreferenceManager.getMmsSharedPreferences(MmsApp.getApplication()).getLong(highlight ? "festival_last_start_highlight_time" : "festival_last_start_activity_time", -1);
        // Code 1 shows the entry once per local day; it returns null only when the stored time
        // falls on today.
        if (currentType == 1) {
            if (!isSameDay(currentTime, startLastTime)) {
                return currentStartInfo;
            }
            return null;
        } else if (currentType != 0) {
            return null;
        } else {
            // Code 0 shows the entry once per festival; a stored time at or after startTime means
            // it was already shown.
            if (startLastTime < currentStartInfo.startTime.longValue()) {
                return currentStartInfo;
            }
            return null;
        }
    }

    public static FestivalStyle getDefaultStyle() {
        // An empty name skips the lookup by name and goes straight to the current festival.
        return getStyle("");
    }

    public static FestivalStyle getStyle(String name) {
        if (!TextUtils.isEmpty(name) && styleMap.containsKey(name)) {
            return styleMap.get(name);
        }
        FestivalStartInfo activity = getCurrentFestival();
        if (activity != null) {
            // The current festival's imageUrl also serves as a style key, so an imageUrl equal to
            // "normal" or "newyear" selects that style directly.
            if (!TextUtils.isEmpty(activity.getImageUrl()) && styleMap.containsKey(activity.getImageUrl())) {
                return styleMap.get(activity.getImageUrl());
            }
            if (isNewYearName(activity.getName())) {
                return styleMap.get("newyear");
            }
        }
        return styleMap.get("normal");
    }

    public static boolean isNewYearName(String name) {
        // Matches when either of two fixed substrings occurs anywhere in the name.
        return !TextUtils.isEmpty(name) && (name.indexOf("\u65b0\u6625") != -1 || name.indexOf("\u5143\u65e6") != -1);
    }

    /**
     * Requires the two times to be less than a day apart and to share a local day index. For
     * example, 23:00 and 01:00 the next day are two hours apart but get different indices, so the
     * result is false.
     */
    public static boolean isSameDay(long time1, long time2) {
        long rangeTime = time1 - time2;
        return rangeTime < 86400000 && rangeTime > -86400000 && getDayIndex(time1) == getDayIndex(time2);
    }

    private static long getDayIndex(long time) {
        // Adds the zone offset in effect at that instant, daylight saving included, before
        // dividing by 86400000, so the index counts local days; at UTC+8, 20:00 UTC becomes 04:00
        // of the next local day.
        return (((long) TimeZone.getDefault().getOffset(time)) + time) / 86400000;
    }

    /**
     * True when time lies between local midnight of one of the festivalDates days and the
     * following midnight, both ends included.
     */
    public static boolean isFestivalDate(long time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        for (String festivalDate : festivalDates) {
            try {
                long startTime = format.parse(festivalDate).getTime();
                // The window is one full day of 86400000 ms.
                long endTime = format.parse(festivalDate).getTime() + 86400000;
                if (time >= startTime && time <= endTime) {
                    return true;
                }
            } catch (ParseException e) {
                LogHelper.error(e);
            }
        }
        return false;
    }

    public static boolean isTodayFestivalDate() {
        return isFestivalDate(System.currentTimeMillis());
    }
}
