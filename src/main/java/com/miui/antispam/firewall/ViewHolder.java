/*
 * Holds the data text view and the checkbox of one list row, found once when the holder is
 * created.
 */
package com.miui.antispam.firewall;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.miui.mmslite.R;

final class ViewHolder {
    public final CheckBox checkbox;
    public final TextView text;

    public ViewHolder(View view) {
        this.text = (TextView) view.findViewById(R.id.data);
        this.checkbox = (CheckBox) view.findViewById(android.R.id.checkbox);
    }
}
