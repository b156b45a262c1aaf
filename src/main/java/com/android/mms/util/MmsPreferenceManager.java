/*
 * Wraps one private SharedPreferences file holding the emoji download flag and the emoji and
 * ringtone version strings. Every accessor reopens the file by name through
 * getMmsSharedPreferences. Each setter writes with commit, so the value is stored before the call
 * returns.
 */
package com.android.mms.util;

import android.content.Context;
import android.content.SharedPreferences;

public class MmsPreferenceManager {
    public static final String MMS_PREFERENCE = "com.miui.mmslite_mms_preferences";
    private static final String EMOJI_DOWNLOAD_FLAG = "android_emoji_download_completed";
    private static final String EMOJI_VERSION = "emoji_version";

    public static SharedPreferences getMmsSharedPreferences(Context context) {
        return context.getSharedPreferences(MMS_PREFERENCE, Context.MODE_PRIVATE);
    }

    private static final String RINGTONE_VERSION = "ringtone_version";

    public static void setEmojiDownloadFlag(Context context, boolean value) {
        // commit blocks the calling thread until the write finishes; EmojiDownloadReceiver calls
        // this from its background task.
        getMmsSharedPreferences(context).edit().putBoolean(EMOJI_DOWNLOAD_FLAG, value).commit();
    }

    public static boolean getEmojiDownloadFlag(Context context) {
        // Defaults to false when the key was never written, so a fresh install counts as not yet
        // downloaded.
        return getMmsSharedPreferences(context).getBoolean(EMOJI_DOWNLOAD_FLAG, false);
    }

    public static void setEmojiVersion(Context context, String value) {
        getMmsSharedPreferences(context).edit().putString(EMOJI_VERSION, value).commit();
    }

    public static String getEmojiVersion(Context context) {
        // Returns null until a version has been stored.
        return getMmsSharedPreferences(context).getString(EMOJI_VERSION, null);
    }

    public static void setRingtoneVersion(Context context, String value) {
        getMmsSharedPreferences(context).edit().putString(RINGTONE_VERSION, value).commit();
    }

    public static String getRingtoneVersion(Context context) {
        // Returns null until a version has been stored, as with the emoji version.
        return getMmsSharedPreferences(context).getString(RINGTONE_VERSION, null);
    }
}
