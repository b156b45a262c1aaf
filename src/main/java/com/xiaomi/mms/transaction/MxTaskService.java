package com.xiaomi.mms.transaction;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.xiaomi.mms.data.MxIdCache;
import com.xiaomi.mms.net.MxRequestBuilder;
import com.xiaomi.mms.net.MxResponseReader;
import com.xiaomi.mms.utils.log.LogHelper;

import java.io.IOException;

import mifx.miui.net.exception.InvalidResponseException;

/**
 * Asks the Mi-talk (MX) server, off the caller's thread, for the Mi-talk id of an address and
 * keeps a found id in MxIdCache.
 */
public class MxTaskService extends IntentService {
    private static final String TAG = "MxTaskService";
    private static final String ACTION_QUERY_MX_ID = "com.xiaomi.mms.transaction.ACTION_QUERY_MX_ID";
    private static final String EXTRA_ADDRESS = "address";

    public MxTaskService() {
        super(TAG);
    }

    public static void queryMxId(Context context, String address) {
        context.startService(new Intent(context, MxTaskService.class).setAction(ACTION_QUERY_MX_ID)
                .putExtra(EXTRA_ADDRESS, address));
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null || !ACTION_QUERY_MX_ID.equals(intent.getAction())) {
            return;
        }
        String address = intent.getStringExtra(EXTRA_ADDRESS);
        try {
            String mid = MxResponseReader.readMid(MxRequestBuilder.buildMidRequest(address));
            if (mid != null) {
                MxIdCache.put(address, mid);
            }
        } catch (IOException e) {
            LogHelper.warn(TAG, "mid query of " + address + " failed", e);
        } catch (InvalidResponseException e) {
            LogHelper.warn(TAG, "mid query of " + address + " refused", e);
        }
    }
}
