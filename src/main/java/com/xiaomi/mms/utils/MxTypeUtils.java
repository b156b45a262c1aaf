package com.xiaomi.mms.utils;

import com.android.mms.MmsApp;
import com.miui.mmslite.R;

/**
 * Labels of the Mi-talk message types (the mx_type column; 0 is a plain message).
 */
public class MxTypeUtils {
    /**
     * The tag put before a Mi-talk message's text, empty for a plain message.
     */
    public static String getMxTypePrefix(int mxType) {
        return mxType > 0 ? MmsApp.getApplication().getString(R.string.mx_message_prefix) : "";
    }
}
