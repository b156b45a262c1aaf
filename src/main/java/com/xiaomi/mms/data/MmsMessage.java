package com.xiaomi.mms.data;

import android.content.ContentValues;
import android.database.Cursor;

import com.xiaomi.mms.mx.data.Attachment;

import java.util.UUID;

/**
 * One MMS of the app's store, a pdu row of MessageContract.CONTENT_URI (MmsProvider), as the
 * Mi-talk senders build and load it. Dates are in seconds; the address holds the recipients
 * joined with commas, and the store files the message in their thread.
 */
public class MmsMessage {
    private long mThreadId;
    private long mDate = -1;
    private long mDateSent;
    private int mType;
    private String mMessageClass;
    private int mSimId;
    private String mMessageId;
    private int mStatus;
    private String mAddress;
    private String mKey;
    private Attachment mAttachment;

    public long getThreadId() {
        return mThreadId;
    }

    public void setThreadId(long threadId) {
        mThreadId = threadId;
    }

    /** -1 while the message has no date. */
    public long getDate() {
        return mDate;
    }

    public void setDate(long date) {
        mDate = date;
    }

    public void setDateSent(long dateSent) {
        mDateSent = dateSent;
    }

    public void setType(int type) {
        mType = type;
    }

    public void setMessageClass(String messageClass) {
        mMessageClass = messageClass;
    }

    public void setSimId(int simId) {
        mSimId = simId;
    }

    public void setMessageId(String messageId) {
        mMessageId = messageId;
    }

    public void setStatus(int status) {
        mStatus = status;
    }

    public void setAddress(String address) {
        mAddress = address;
    }

    /** The Mi-talk file of the message, null for a plain MMS. */
    public Attachment getAttachment() {
        return mAttachment;
    }

    public void setAttachment(Attachment attachment) {
        mAttachment = attachment;
    }

    /** A key of this message alone, made on first use and kept. */
    public String getKey() {
        if (mKey == null) {
            mKey = UUID.randomUUID().toString();
        }
        return mKey;
    }

    /** The values of the message's pdu row, with its recipients under "addresses". */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        if (mThreadId > 0) {
            values.put("thread_id", mThreadId);
        }
        if (mDate != -1) {
            values.put("date", mDate);
        }
        values.put("date_sent", mDateSent);
        values.put("m_type", mType);
        values.put("m_cls", mMessageClass);
        values.put("sim_id", mSimId);
        values.put("m_id", mMessageId);
        values.put("st", mStatus);
        values.put("addresses", mAddress);
        return values;
    }

    /** The message of the cursor's current pdu row. */
    public static MmsMessage fromCursor(Cursor c) {
        MmsMessage message = new MmsMessage();
        message.mThreadId = c.getLong(c.getColumnIndexOrThrow("thread_id"));
        message.mDate = c.getLong(c.getColumnIndexOrThrow("date"));
        message.mDateSent = c.getLong(c.getColumnIndexOrThrow("date_sent"));
        message.mType = c.getInt(c.getColumnIndexOrThrow("m_type"));
        message.mMessageClass = c.getString(c.getColumnIndexOrThrow("m_cls"));
        message.mSimId = c.getInt(c.getColumnIndexOrThrow("sim_id"));
        message.mMessageId = c.getString(c.getColumnIndexOrThrow("m_id"));
        message.mStatus = c.getInt(c.getColumnIndexOrThrow("st"));
        return message;
    }
}
