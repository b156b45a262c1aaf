/*
 * Redraws the SelectCardPreferenceActivity row for a card whose indicator state changed, and
 * closes that screen once no card is inserted.
 */
package com.android.mms.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import mifx.miui.msim.manager.SimHelper;

class SimStateReceiver extends BroadcastReceiver {

    final SelectCardPreferenceActivity activity;

    SimStateReceiver(SelectCardPreferenceActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals("android.intent.action.SIM_INDICATOR_STATE_CHANGED")) {
            // A missing slot extra gives -1, which skips the row redraw but still runs the
            // card-count check.
            int slotId = intent.getIntExtra("slotId", -1);
            if (slotId >= 0)
                activity.updateSimState(slotId);
            if (SimHelper.getSimManager(context).getInsertedSimCount() == 0) {
                activity.finish();
            }
        }
    }

}
