/*
 * Caches a list row's check mark and title view for reuse.
 */
package com.android.mms.ui;

import android.view.View;
import android.widget.TextView;

class FestivalSincereMessageTypeActivity$SincereMessageTypeViewHolder {

    public View checkView;

    public TextView titleView;

}
