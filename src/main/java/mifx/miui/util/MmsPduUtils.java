package mifx.miui.util;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.text.TextUtils;

import app.util.MmsMessages;

import com.android.mms.MmsApp;
import com.android.mms.pdu.MiuiPduPersister;
import com.google.android.mms.InvalidHeaderValueException;
import com.google.android.mms.pdu.EncodedStringValue;
import com.google.android.mms.pdu.MultimediaMessagePdu;
import com.google.android.mms.pdu.PduBody;
import com.google.android.mms.pdu.PduComposer;
import com.google.android.mms.pdu.PduHeaders;
import com.google.android.mms.pdu.PduParser;
import com.google.android.mms.pdu.PduPersister;
import com.google.android.mms.pdu.RetrieveConf;
import com.google.android.mms.pdu.SendReq;

import ixtavex.android.provider.MessageContract;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The bodies of MMS as the cloud keeps them. A message of the app's store goes up as its PDU (a
 * send request for an outgoing message, a retrieved message for a received one), gzipped; a
 * downloaded PDU comes back as the parts of its message, in the app's store and in the system's
 * copy of that message. A Mi-talk message goes up as its type and extension instead.
 */
public class MmsPduUtils {
    private static final String LOCAL_MMS_AUTHORITY = "mms";

    /**
     * Only extensions in the form the store keeps them, a JSON object, can go up.
     */
    public static boolean isMxExtensionSupported(String extension) {
        if (TextUtils.isEmpty(extension)) {
            return false;
        }
        try {
            new JSONObject(extension);
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    public static byte[] buildMxBody(Context context, ContentResolver resolver, int mxType, String extension)
            throws JSONException, IOException {
        JSONObject body = new JSONObject().put("mx_type", mxType).put("mx_extension", new JSONObject(extension));
        return GzipUtils.encode(body.toString().getBytes("UTF-8"));
    }

    public static byte[] buildMmsBody(ContentResolver resolver, long messageId, boolean compress) throws IOException {
        Cursor c = resolver.query(messageUri(messageId), new String[] {"m_type", "sub", "sub_cs", "date"}, null, null, null);
        if (c == null) {
            throw new IOException("cannot read message " + messageId);
        }
        MultimediaMessagePdu pdu;
        try {
            if (!c.moveToFirst()) {
                throw new IOException("no message " + messageId);
            }
            boolean outgoing = c.getInt(0) == PduHeaders.MESSAGE_TYPE_SEND_REQ;
            pdu = outgoing ? new SendReq() : new RetrieveConf();
            pdu.setMmsVersion(PduHeaders.CURRENT_MMS_VERSION);
            if (!TextUtils.isEmpty(c.getString(1))) {
                pdu.setSubject(new EncodedStringValue(c.getInt(2), PduPersister.getBytes(c.getString(1))));
            }
            pdu.setDate(c.getLong(3));
            if (!outgoing) {
                ((RetrieveConf) pdu).setContentType(PduPersister.getBytes("application/vnd.wap.multipart.related"));
            }
        } catch (InvalidHeaderValueException e) {
            throw new IOException(e);
        } finally {
            c.close();
        }
        addAddresses(resolver, messageId, pdu);
        pdu.setBody(new MiuiPduPersister(resolver).loadBody(messageId));
        byte[] composed = new PduComposer(MmsApp.getApplication(), pdu).make();
        if (composed == null) {
            throw new IOException("cannot compose message " + messageId);
        }
        return compress ? GzipUtils.encode(composed) : composed;
    }

    /**
     * The other party from the message's addresses: its recipients, or its sender.
     */
    private static void addAddresses(ContentResolver resolver, long messageId, MultimediaMessagePdu pdu) {
        boolean outgoing = pdu instanceof SendReq;
        Cursor c = resolver.query(Uri.withAppendedPath(MessageContract.CONTENT_URI, messageId + "/addr"),
                new String[] {"address"}, "type=" + (outgoing ? PduHeaders.TO : PduHeaders.FROM), null, null);
        try {
            while (c.moveToNext()) {
                if (outgoing) {
                    ((SendReq) pdu).addTo(new EncodedStringValue(c.getString(0)));
                } else {
                    pdu.setFrom(new EncodedStringValue(c.getString(0)));
                }
            }
        } finally {
            c.close();
        }
    }

    /**
     * Replaces the parts of the app's message with those of the downloaded body; a Mi-talk body
     * sets the message's type and extension.
     */
    public static void addDownloadOperations(ArrayList<ContentProviderOperation> operations, ArrayList<byte[]> bodies,
            long messageId, byte[] data, boolean compressed) throws IOException, JSONException {
        byte[] body = compressed ? GzipUtils.decode(data) : data;
        if (body.length > 0 && body[0] == '{') {
            JSONObject mx = new JSONObject(new String(body, "UTF-8"));
            operations.add(ContentProviderOperation.newUpdate(messageUri(messageId))
                    .withValue("mx_type", mx.getInt("mx_type"))
                    .withValue("mx_extension", mx.getJSONObject("mx_extension").toString()).build());
            bodies.add(null);
            return;
        }
        Uri parts = Uri.withAppendedPath(MessageContract.CONTENT_URI, messageId + "/part");
        operations.add(ContentProviderOperation.newDelete(parts).build());
        bodies.add(null);
        addPartOperations(operations, bodies, parts, parse(body));
    }

    /**
     * Gives the system's copy of the app's message, if there is one, the downloaded parts.
     */
    public static void addStoreOperations(Context context, ArrayList<ContentProviderOperation> operations,
            ArrayList<byte[]> bodies, long messageId, byte[] data) throws IOException {
        byte[] body = GzipUtils.decode(data);
        long localId = MmsMessages.getMessageId(context, String.valueOf(messageId));
        if (localId > 0 && body.length > 0 && body[0] != '{') {
            addPartOperations(operations, bodies,
                    Uri.parse("content://" + LOCAL_MMS_AUTHORITY + "/" + localId + "/part"), parse(body));
        }
    }

    public static void applyDownloadOperations(ContentResolver resolver, ArrayList<ContentProviderOperation> operations,
            ArrayList<byte[]> bodies) throws RemoteException, OperationApplicationException {
        apply(resolver, MessageContract.CONTENT_URI.getAuthority(), operations, bodies);
    }

    public static void applyStoreOperations(ContentResolver resolver, ArrayList<ContentProviderOperation> operations,
            ArrayList<byte[]> bodies) throws RemoteException, OperationApplicationException {
        apply(resolver, LOCAL_MMS_AUTHORITY, operations, bodies);
    }

    private static Uri messageUri(long messageId) {
        return MessageContract.CONTENT_URI.buildUpon().appendPath(String.valueOf(messageId))
                .appendQueryParameter("caller_is_syncadapter", "1").build();
    }

    private static PduBody parse(byte[] pdu) {
        Object parsed = new PduParser(pdu, true).parse();
        if (!(parsed instanceof MultimediaMessagePdu) || ((MultimediaMessagePdu) parsed).getBody() == null) {
            throw new IllegalArgumentException("not a message body");
        }
        return ((MultimediaMessagePdu) parsed).getBody();
    }

    /**
     * One insert a part; a part whose data lives in a file carries that data as its body.
     */
    private static void addPartOperations(ArrayList<ContentProviderOperation> operations, ArrayList<byte[]> bodies,
            Uri parts, PduBody body) {
        for (int i = 0; i < body.getPartsNum(); i++) {
            ContentValues values = MiuiPduPersister.partValues(i, body.getPart(i));
            operations.add(ContentProviderOperation.newInsert(parts).withValues(values).build());
            bodies.add(values.containsKey("text") ? null : body.getPart(i).getData());
        }
    }

    /**
     * Applies the operations, writes each body into the part its insert made, and empties both
     * lists.
     */
    private static void apply(ContentResolver resolver, String authority, ArrayList<ContentProviderOperation> operations,
            ArrayList<byte[]> bodies) throws RemoteException, OperationApplicationException {
        if (operations.isEmpty()) {
            return;
        }
        ContentProviderResult[] results = resolver.applyBatch(authority, operations);
        for (int i = 0; i < results.length; i++) {
            if (bodies.get(i) != null && results[i].uri != null) {
                try {
                    OutputStream out = resolver.openOutputStream(results[i].uri);
                    try {
                        out.write(bodies.get(i));
                    } finally {
                        out.close();
                    }
                } catch (IOException e) {
                    throw new OperationApplicationException("cannot write " + results[i].uri + ": " + e);
                }
            }
        }
        operations.clear();
        bodies.clear();
    }
}
