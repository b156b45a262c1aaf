/*
 * Receives micloud push broadcasts and hands each one, with its type, name, data and full extras,
 * to a PushSyncTask run on a new thread, passing this receiver along. The package-visible helpers
 * turn a push into work elsewhere: a bundle of name and data, a web message for
 * WebMessagingService, or a device command parsed from JSON and started as a service intent.
 */
package com.miui.mmslite.cloudservice.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.miui.cloudservice.mms.WebMessagingService;

import org.json.JSONException;
import org.json.JSONObject;

public class PushReceiver extends BroadcastReceiver {
    private final static String TAG = "MicloudPushService";

    /**
     * JSON keys read from a device command's push data.
     */
    private static final String KEY_MSG_ID = "msgId";
    private static final String KEY_TIME = "time";
    private static final String KEY_PWD = "pwd";
    private static final String KEY_AUTO = "auto";
    private static final String KEY_DIGEST = "digest";

    /**
     * Push names that select a device command; the name location is held in KEY_DEVICE_CMD and
     * maps to the location request.
     */
    private static final String KEY_DEVICE_CMD = "location";
    private static final String KEY_LOCK_CMD = "lock";
    private static final String KEY_WIPE_CMD = "wipe";
    private static final String KEY_NOISE_CMD = "noise";

    /**
     * Extra keys of the service intent that is started for a device command.
     */
    private static final String KEY_DEVICE_MSG_ID = "android.intent.extra.device_msgId";
    private static final String KEY_DEVICE_TIME = "android.intent.extra.device_time";
    private static final String KEY_DEVICE_CMD_TYPE = "android.intent.extra.device_cmd";
    private static final String KEY_DEVICE_AUTO = "android.intent.extra.device_auto";
    private static final String KEY_DEVICE_DIGEST = "android.intent.extra.device_digest";

    private static final String KEY_LOCK_PASSWORD = "android.intent.extra.lock_password";

    @Override
    public void onReceive(final Context context, final Intent intent) {
        String action = intent.getAction();
        // Intents without an action are ignored; the extras bundle handed on still contains
        // pushData.
        if (action != null) {
            final String pushType = intent.getStringExtra("pushType");
            final String pushName = intent.getStringExtra("pushName");
            final String pushData = intent.getStringExtra("pushData");
            final Bundle extras = intent.getExtras();
            // pushData may carry a lock password, so it is not logged
            Log.d(TAG, "receive broadcast { action=" + action + ", pushType=" + pushType
                    + ", pushName=" + pushName + "}");
            // onReceive returns at once; the parsing and dispatch happen on the new thread.
            new Thread(new PushSyncTask(this, pushType, context, pushName, pushData, extras)).start();
        }
    }

    /**
     * Builds a new bundle holding the push data and name under pushData and pushName.
     */
    final Bundle buildPushBundle(String pushName, String pushData) {
        Bundle bundle = new Bundle();
        bundle.putString("pushData", pushData);
        bundle.putString("pushName", pushName);
        return bundle;
    }

    /**
     * Starts WebMessagingService with the SEND_WEB_MESSAGE action and the given text under detail.
     */
    final void sendWebMessage(Context context, String detail) {
        Intent intent = new Intent(context, WebMessagingService.class);
        intent.setAction("com.miui.cloudservice.mms.SEND_WEB_MESSAGE");
        intent.putExtra("detail", detail);
        context.startService(intent);
    }

    /**
     * msgId, time and digest are required, and pwd is also required for lock; a missing one throws
     * JSONException, which is caught, so no intent is started. auto is optional and defaults to
     * false. For example, pushName lock with {"msgId":"1","time":"2","digest":"x","pwd":"p"}
     * starts LOCK_DEVICE with the password extra added, while a name outside location, noise, lock
     * and wipe leaves the action null and starts nothing.
     */
    final void handleDeviceCommand(Context context, String cmdText, String pushName) {
        try {
            JSONObject json = new JSONObject(cmdText);
            if (json != null) {
                String msgId = json.getString(KEY_MSG_ID);
                String time = json.getString(KEY_TIME);
                boolean auto = json.optBoolean(KEY_AUTO);
                String digest = json.getString(KEY_DIGEST);
                String intentAction = null;
                Intent intent = new Intent();
                intent.putExtra(KEY_DEVICE_MSG_ID, msgId);
                intent.putExtra(KEY_DEVICE_TIME, time);
                intent.putExtra(KEY_DEVICE_CMD_TYPE, pushName);
                intent.putExtra(KEY_DEVICE_AUTO, auto);
                intent.putExtra(KEY_DEVICE_DIGEST, digest);

                if (KEY_DEVICE_CMD.equals(pushName)) {
                    intentAction = "miui.intent.action.REQUEST_LOCATION";
                } else if (KEY_NOISE_CMD.equals(pushName)) {
                    intentAction = "miui.intent.action.NOISE";
                } else if (KEY_LOCK_CMD.equals(pushName)) {
                    intentAction = "miui.intent.action.LOCK_DEVICE";
                    String pwd = json.getString(KEY_PWD);
                    intent.putExtra(KEY_LOCK_PASSWORD, pwd);
                } else if (KEY_WIPE_CMD.equals(pushName)) {
                    intentAction = "miui.intent.action.WIPE_DATA";
                }

                if (!TextUtils.isEmpty(intentAction)) {
                    // The intent carries only an action and extras, with no component or package
                    // set.
                    intent.setAction(intentAction);
                    context.startService(intent);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
