package com.xiaomi.mms.transaction;

import android.content.Context;

import com.xiaomi.mms.utils.PreferenceUtils2;

/**
 * The Mi-talk session of each SIM slot: the user id its SIM was activated for (MxActivateService
 * stores it), which the rich media downloads sign in as.
 */
public class PushSession {
    private static PushSession sInstance;

    private final Context mContext;

    private PushSession(Context context) {
        mContext = context;
    }

    public static synchronized PushSession getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PushSession(context.getApplicationContext());
        }
        return sInstance;
    }

    /** The user id of the slot, null while its SIM is not activated. */
    public String getUserId(int simIndex) {
        return PreferenceUtils2.getPreference(mContext, "mx_user_id_" + simIndex);
    }
}
