package com.android.contacts.preference;

import android.content.Context;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

/**
 * The rows of the exception list, built in the order of the setting's number map: a row's id, its
 * position, is the place of its number in that map.
 */
class ExceptionAdapter extends SimpleAdapter {
    ExceptionAdapter(MiuiAutoIpExceptionSetting setting, Context context, List<? extends Map<String, ?>> data,
            int resource, String[] from, int[] to) {
        super(context, data, resource, from, to);
    }
}
