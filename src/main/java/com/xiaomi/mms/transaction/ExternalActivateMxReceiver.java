/*
 * Handles the ACTIVATE_ALL_MI_SERVICES broadcast by reading phone, user id and SIM index extras
 * and passing them to MxActivateService.activate. Broadcasts with any other action are ignored.
 */
package com.xiaomi.mms.transaction;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.mms.utils.log.LogHelper;

public class ExternalActivateMxReceiver extends BroadcastReceiver {
    
    private static final String TAG = "ExternalActivateMxReceiver";
    
    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.xiaomi.action.ACTIVATE_ALL_MI_SERVICES".equals(intent.getAction())) {
            LogHelper.verbose(TAG, "receive activate mx externally intent");
            String phone = intent.getStringExtra("extra_phone");
            String userId = intent.getStringExtra("extra_user_id");
            // -1 is the default when the extra is absent, and the check below treats it as
            // missing. Any other value is passed on unchanged.
            int simIndex = intent.getIntExtra("extra_sim_index", -1);
            // All three values are required, and an empty string counts as missing.
            if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(userId) || simIndex == -1) {
                Log.w(TAG, "params missing, action ignored");
                return;
            }
            MxActivateService.activate(context, simIndex, userId, phone);
        }
    }

}
