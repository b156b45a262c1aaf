/*
 * Lists two layout choices, text on top and text at the bottom, each with its icon, using
 * IconListAdapter's row layout. getData is static so the list can be built inside the super
 * constructor call, before this object is initialized.
 */
package com.android.mms.ui;

import android.content.Context;

import com.miui.mmslite.R;

import java.util.ArrayList;
import java.util.List;

public class LayoutSelectorAdapter extends IconListAdapter {
    
    public LayoutSelectorAdapter(Context ctx) {
        super(ctx, getData(ctx));
    }
    
    protected static List<IconListItem> getData(Context ctx) {
        // The capacity of 2 matches the two items added below, and their order puts top at
        // position 0 and bottom at position 1.
        List<IconListItem> data = new ArrayList<IconListItem>(2);
 
        addItem(data, ctx.getString(R.string.select_top_text), R.drawable.ic_mms_text_top);
        addItem(data, ctx.getString(R.string.select_bottom_text), R.drawable.ic_mms_text_bottom);

        return data;
    }
    
    protected static void addItem(List<IconListItem> data, String title, int resource) {        
        data.add(new IconListItem(title, resource));
    }
}
