/*
 * Shows a list of IconListItem entries, each row built from the icon_list_item layout with the
 * item's title in text1 and its drawable resource in icon. A row is inflated only when the list
 * offers no recycled view, and recycled rows are refilled in place.
 */
package com.android.mms.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.miui.mmslite.R;

import java.util.List;

public class IconListAdapter extends ArrayAdapter<IconListItem> {
    private static final int mResource = R.layout.icon_list_item;
    protected LayoutInflater mInflater;
    
    public IconListAdapter(Context ctx, List<IconListItem> objects) {
        super(ctx, mResource, objects);
        mInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        View view;
        
        if (convertView == null) {
            // Passing attachToRoot false lets the list attach the row itself while the row still
            // gets layout params from parent.
            view = mInflater.inflate(mResource, parent, false);
        } else {
            view = convertView;
        }
        
        TextView textView = (TextView) view.findViewById(R.id.text1);
        textView.setText(getItem(pos).getTitle());
        
        ImageView imageView = (ImageView) view.findViewById(R.id.icon);        
        imageView.setImageResource(getItem(pos).getResource());
        
        return view;
    }
}
