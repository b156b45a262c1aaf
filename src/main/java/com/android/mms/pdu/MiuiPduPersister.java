package com.android.mms.pdu;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.google.android.mms.pdu.CharacterSets;
import com.google.android.mms.pdu.EncodedStringValue;
import com.google.android.mms.pdu.GenericPdu;
import com.google.android.mms.pdu.MultimediaMessagePdu;
import com.google.android.mms.pdu.NotificationInd;
import com.google.android.mms.pdu.PduBody;
import com.google.android.mms.pdu.PduPart;
import com.google.android.mms.pdu.PduPersister;
import com.google.android.mms.pdu.RetrieveConf;
import com.google.android.mms.pdu.SendReq;

import ixtavex.android.provider.MessageContract;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps PDUs in the app's own MMS store: the headers in the message row, the other party in its
 * addresses, the body in its parts (text inline, other data in the part's file).
 */
public class MiuiPduPersister {
    private static final int ADDRESS_TO = 151;
    private final ContentResolver mResolver;

    public MiuiPduPersister(Context context) {
        this(context.getContentResolver());
    }

    public MiuiPduPersister(ContentResolver resolver) {
        mResolver = resolver;
    }

    public static byte[] getBytes(String data) {
        return PduPersister.getBytes(data);
    }

    private static String text(byte[] value) {
        return value == null ? null : PduPersister.toIsoString(value);
    }

    private static void putSubject(ContentValues values, EncodedStringValue subject) {
        if (subject != null) {
            values.put("sub", text(subject.getTextString()));
            values.put("sub_cs", subject.getCharacterSet());
        }
    }

    /**
     * Stores a notification, a retrieved message or a send request in the box (a MessageContract
     * box uri) and returns the new message's uri.
     */
    public Uri persist(GenericPdu pdu, Uri box) {
        ContentValues values = new ContentValues();
        values.put("m_type", pdu.getMessageType());
        values.put("v", pdu.getMmsVersion());
        List<String> addresses = new ArrayList<String>();
        if (pdu.getFrom() != null) {
            addresses.add(pdu.getFrom().getString());
        }
        if (pdu instanceof NotificationInd) {
            NotificationInd ind = (NotificationInd) pdu;
            values.put("ct_l", text(ind.getContentLocation()));
            values.put("tr_id", text(ind.getTransactionId()));
            values.put("m_cls", text(ind.getMessageClass()));
            values.put("m_size", ind.getMessageSize());
            values.put("exp", ind.getExpiry());
            putSubject(values, ind.getSubject());
        } else if (pdu instanceof RetrieveConf) {
            RetrieveConf conf = (RetrieveConf) pdu;
            values.put("m_id", text(conf.getMessageId()));
            values.put("tr_id", text(conf.getTransactionId()));
            values.put("ct_t", text(conf.getContentType()));
            values.put("m_cls", text(conf.getMessageClass()));
            values.put("date", conf.getDate());
            putSubject(values, conf.getSubject());
        } else if (pdu instanceof SendReq) {
            SendReq req = (SendReq) pdu;
            addresses.clear();
            for (EncodedStringValue to : req.getTo()) {
                addresses.add(to.getString());
            }
            values.put("date", req.getDate());
            putSubject(values, req.getSubject());
        }
        values.put("addresses", TextUtils.join(",", addresses));
        Uri uri = mResolver.insert(box, values);
        if (uri != null && pdu instanceof MultimediaMessagePdu && ((MultimediaMessagePdu) pdu).getBody() != null) {
            PduBody body = ((MultimediaMessagePdu) pdu).getBody();
            for (int i = 0; i < body.getPartsNum(); i++) {
                persistPart(ContentUris.parseId(uri), i, body.getPart(i));
            }
        }
        return uri;
    }

    /**
     * A part's row in a message's parts; text and SMIL parts hold their text inline.
     */
    public static ContentValues partValues(int seq, PduPart part) {
        String contentType = text(part.getContentType());
        ContentValues values = new ContentValues();
        values.put("seq", seq);
        values.put("ct", contentType);
        values.put("name", text(part.getName()));
        values.put("chset", part.getCharset());
        values.put("cid", text(part.getContentId()));
        values.put("cl", text(part.getContentLocation()));
        values.put("fn", text(part.getFilename()));
        if ("text/plain".equals(contentType) || "application/smil".equals(contentType)) {
            int charset = part.getCharset() == 0 ? CharacterSets.UTF_8 : part.getCharset();
            values.put("text", new EncodedStringValue(charset, part.getData()).getString());
        }
        return values;
    }

    private void persistPart(long messageId, int seq, PduPart part) {
        ContentValues values = partValues(seq, part);
        boolean inline = values.containsKey("text");
        Uri partUri = mResolver.insert(Uri.withAppendedPath(MessageContract.CONTENT_URI, messageId + "/part"), values);
        if (!inline && partUri != null && part.getData() != null) {
            try {
                OutputStream out = mResolver.openOutputStream(partUri);
                try {
                    out.write(part.getData());
                } finally {
                    out.close();
                }
            } catch (IOException e) {
                throw new IllegalStateException("cannot write part " + partUri, e);
            }
        }
    }

    /**
     * The send request of a stored outgoing message: its recipients, subject and parts.
     */
    public SendReq loadSendReq(Uri uri) throws IOException {
        SendReq req = new SendReq();
        Cursor c = mResolver.query(uri, new String[] {"sub", "sub_cs", "date"}, null, null, null);
        try {
            if (c == null || !c.moveToFirst()) {
                throw new IOException("no message " + uri);
            }
            if (!TextUtils.isEmpty(c.getString(0))) {
                req.setSubject(new EncodedStringValue(c.getInt(1), PduPersister.getBytes(c.getString(0))));
            }
            req.setDate(c.getLong(2));
        } finally {
            if (c != null) {
                c.close();
            }
        }
        long id = ContentUris.parseId(uri);
        c = mResolver.query(Uri.withAppendedPath(MessageContract.CONTENT_URI, id + "/addr"),
                new String[] {"address"}, "type=" + ADDRESS_TO, null, null);
        try {
            while (c.moveToNext()) {
                req.addTo(new EncodedStringValue(c.getString(0)));
            }
        } finally {
            c.close();
        }
        req.setMessageClass(PduPersister.getBytes("personal"));
        req.setBody(loadBody(id));
        return req;
    }

    public PduBody loadBody(long messageId) throws IOException {
        PduBody body = new PduBody();
        Cursor c = mResolver.query(Uri.withAppendedPath(MessageContract.CONTENT_URI, messageId + "/part"),
                new String[] {"_id", "ct", "name", "chset", "cid", "cl", "fn", "text"}, null, null, "seq");
        try {
            while (c.moveToNext()) {
                PduPart part = new PduPart();
                part.setContentType(PduPersister.getBytes(c.getString(1)));
                if (c.getString(2) != null) {
                    part.setName(PduPersister.getBytes(c.getString(2)));
                }
                part.setCharset(c.getString(7) != null || c.getInt(3) == 0 ? CharacterSets.UTF_8 : c.getInt(3));
                if (c.getString(4) != null) {
                    part.setContentId(PduPersister.getBytes(c.getString(4)));
                }
                if (c.getString(5) != null) {
                    part.setContentLocation(PduPersister.getBytes(c.getString(5)));
                }
                if (c.getString(6) != null) {
                    part.setFilename(PduPersister.getBytes(c.getString(6)));
                }
                if (c.getString(7) != null) {
                    part.setData(new EncodedStringValue(c.getString(7)).getTextString());
                } else {
                    part.setData(read(ContentUris.withAppendedId(Uri.withAppendedPath(MessageContract.CONTENT_URI, "part"), c.getLong(0))));
                }
                body.addPart(part);
            }
        } finally {
            c.close();
        }
        return body;
    }

    private byte[] read(Uri partUri) throws IOException {
        InputStream in = mResolver.openInputStream(partUri);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
