package com.android.mms.transaction;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.android.mms.pdu.MiuiPduPersister;
import com.android.mms.util.MmsPreferenceManager;
import com.google.android.mms.pdu.GenericPdu;
import com.google.android.mms.pdu.PduHeaders;
import com.google.android.mms.pdu.PduParser;
import com.xiaomi.mms.msim.TransactionService;
import com.xiaomi.mms.utils.log.LogHelper;

import ixtavex.android.provider.MessageContract;

/**
 * Takes the WAP push of a new MMS: stores its notification in the inbox and has
 * TransactionService fetch the message. This receiver acts while the app does not take priority
 * over the system's messaging app; HighPushReceiver acts while it does.
 */
public class PushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (!MmsPreferenceManager.getMmsSharedPreferences(context).getBoolean("pref_key_system_mms_priority", true)) {
            processReceive(context, intent);
        }
    }

    /**
     * True when the push held an MMS notification, which is then this app's to handle.
     */
    protected boolean processReceive(Context context, Intent intent) {
        byte[] data = intent.getByteArrayExtra("data");
        GenericPdu pdu = data == null ? null : new PduParser(data, true).parse();
        if (pdu == null || pdu.getMessageType() != PduHeaders.MESSAGE_TYPE_NOTIFICATION_IND) {
            LogHelper.verbose("PushReceiver", "not an MMS notification: " + intent);
            return false;
        }
        Uri uri = new MiuiPduPersister(context).persist(pdu, Uri.withAppendedPath(MessageContract.CONTENT_URI, "inbox"));
        if (uri == null) {
            return false;
        }
        Intent service = new Intent(context, TransactionService.class);
        service.putExtras(new TransactionBundle(TransactionBundle.NOTIFICATION_TRANSACTION, uri.toString()).getBundle());
        context.startService(service);
        return true;
    }
}
