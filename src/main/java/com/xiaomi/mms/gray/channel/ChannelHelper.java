/*
 * Resolves the release channel string, writing it to ChannelPrefs under "release_channel" when the
 * first branch is taken, and swaps "3000_1_android" for "3000_2_android" outside Chinese locales.
 */
package com.xiaomi.mms.gray.channel;

import android.content.Context;

import com.xiaomi.mms.channel.common.prefs.ChannelPrefs;

import mifx.miui.util.CommonUtils;

public class ChannelHelper {

    public static String getReleaseChannel(Context context) {
        /**
         * Modify to the right channel.
         */
        // init default release channel
        String defaultValue = "DEFAULT";
        if (!"8007".equalsIgnoreCase(defaultValue)) {
            ChannelPrefs.putString(context, "release_channel", "8007");
            defaultValue = "8007";
        } else {
            defaultValue = ChannelPrefs.getString(context, "release_channel", defaultValue);
        }

        // The swap applies only to that exact value; any other channel is returned unchanged,
        // whatever the locale.
        if (defaultValue.equals("3000_1_android") && !CommonUtils.isChineseLocale(context)) {
            defaultValue = "3000_2_android";
        }
        return defaultValue;
    }
}
