/*
 * Dialog click handler that stores the chosen list index as the activity's position type and shows
 * the matching label.
 */
package com.android.mms.ui;

import android.content.DialogInterface;

class CtsPositionClickListener implements DialogInterface.OnClickListener {
    final FestivalCtsActivity activity;

    CtsPositionClickListener(FestivalCtsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Indexes 0 to 2 match CtsPositionType's head, middle and tail values; any other index
        // leaves the previous type unchanged.
        switch (which) {
            case 0:
                this.activity.mCtsPositionType = 0;
                break;
            case 1:
                this.activity.mCtsPositionType = 1;
                break;
            case 2:
                this.activity.mCtsPositionType = 2;
                break;
        }
        // The label is looked up by the stored type, not by the raw index.
        this.activity.mCtsPositionTextView.setText(FestivalCtsActivity.sFestivalCtsPostions[this.activity.mCtsPositionType]);
    }
}
