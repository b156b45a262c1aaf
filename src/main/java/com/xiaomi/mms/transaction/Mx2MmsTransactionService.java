package com.xiaomi.mms.transaction;

import android.app.IntentService;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import ixtavex.android.provider.MessageContract;

import com.android.mms.pdu.MiuiPduPersister;
import com.google.android.mms.pdu.EncodedStringValue;
import com.google.android.mms.pdu.PduComposer;
import com.google.android.mms.pdu.SendReq;
import com.xiaomi.mms.data.MxIdCache;
import com.xiaomi.mms.data.MxIdCacheItem;
import com.xiaomi.mms.net.MxRequestBuilder;
import com.xiaomi.mms.net.MxResponseReader;
import com.xiaomi.mms.utils.MessageActions;
import com.xiaomi.mms.utils.log.LogHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import mifx.miui.net.exception.InvalidResponseException;

/**
 * Sends a stored MMS as a Mi-talk message, off the caller's thread: the MX server hands it to the
 * Mi-talk ids of its recipients. A message that can't go so goes out as a plain MMS.
 */
public class Mx2MmsTransactionService extends IntentService {
    private static final String TAG = "Mx2MmsTransactionService";
    private static final String ACTION_SEND = "com.xiaomi.mms.transaction.ACTION_SEND_MX2";
    /** mx_status of a message the MX server took, as the cloud sync reads it. */
    private static final int MX_STATUS_SENT = 16;
    private static final int BOX_SENT = 2;

    public Mx2MmsTransactionService() {
        super(TAG);
    }

    public static void startSend(Context context, Uri uri) {
        context.startService(new Intent(ACTION_SEND, uri, context, Mx2MmsTransactionService.class));
    }

    /** Sends every message of the outbox that is marked to go out by Mi-talk. */
    public static void start(Context context) {
        context.startService(new Intent(ACTION_SEND, null, context, Mx2MmsTransactionService.class));
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null || !ACTION_SEND.equals(intent.getAction())) {
            return;
        }
        if (intent.getData() != null) {
            send(intent.getData());
            return;
        }
        Cursor c = getContentResolver().query(Uri.withAppendedPath(MessageContract.CONTENT_URI, "outbox"),
                new String[] {"_id"}, "mx_status=?", new String[] {String.valueOf(MessageActions.MX_STATUS_MX2)}, "date");
        try {
            while (c.moveToNext()) {
                send(ContentUris.withAppendedId(MessageContract.CONTENT_URI, c.getLong(0)));
            }
        } finally {
            c.close();
        }
    }

    private void send(Uri uri) {
        try {
            SendReq req = new MiuiPduPersister(this).loadSendReq(uri);
            List<String> mids = midsOf(req);
            if (mids == null) {
                MessageActions.sendAsMms(this, ContentUris.parseId(uri));
                return;
            }
            MxResponseReader.readAccepted(MxRequestBuilder.buildMmsRequest(mids, new PduComposer(this, req).make()));
            ContentValues values = new ContentValues(2);
            values.put("msg_box", BOX_SENT);
            values.put("mx_status", MX_STATUS_SENT);
            getContentResolver().update(uri, values, null, null);
        } catch (IOException e) {
            LogHelper.warn(TAG, "Mi-talk send of " + uri + " failed", e);
            MessageActions.sendAsMms(this, ContentUris.parseId(uri));
        } catch (InvalidResponseException e) {
            LogHelper.warn(TAG, "Mi-talk send of " + uri + " refused", e);
            MessageActions.sendAsMms(this, ContentUris.parseId(uri));
        }
    }

    /** The Mi-talk ids of the recipients, null when one of them has none. */
    private List<String> midsOf(SendReq req) {
        List<String> mids = new ArrayList<String>();
        for (EncodedStringValue to : req.getTo()) {
            MxIdCacheItem item = MxIdCache.query(this, to.getString());
            if (item == null || item.getMid() == null) {
                return null;
            }
            mids.add(item.getMid());
        }
        return mids;
    }
}
