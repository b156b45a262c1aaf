/*
 * Plain holder that pairs a name and a number with the two TextViews showing them, plus a tag
 * string.
 */
package com.miui.antispam.firewall;

import android.widget.TextView;

class ItemHolder {
  public String name;
  public String number;
  public TextView nameView;
  public TextView mNumberView;
  public String tag;
}
