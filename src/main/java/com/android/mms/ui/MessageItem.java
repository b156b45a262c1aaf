package com.android.mms.ui;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.android.mms.data.Contact;
import com.google.android.mms.MmsException;
import com.xiaomi.mms.mx.data.Attachment;

import ixtavex.android.provider.MessageContract;

import java.util.List;

/**
 * One SMS or MMS of a row of MessageListAdapter.PROJECTION.
 */
public class MessageItem {
    private static final int SMS_INBOX = 1;
    private static final int SMS_OUTBOX = 4;
    private static final int SMS_FAILED = 5;
    private static final int SMS_QUEUED = 6;
    private static final int MMS_INBOX = 1;
    private static final int MMS_OUTBOX = 4;
    private static final int MMS_NOTIFICATION_IND = 130;

    private final Context mContext;
    private final String mType;
    private final long mMsgId;
    private final long mThreadId;
    private final String mAddress;
    private final String mBody;
    private final String mSubject;
    private final long mDate;
    private final int mBoxType;
    private final boolean mDownloaded;
    private final boolean mLocked;
    private final int mSimId;
    private final int mMx2Type;
    private final String mMx2Extension;
    private final String[] mMxExFields = new String[3];
    private final int mMmsPreviewType;
    private final boolean mLinksable;
    private SimplePduDoc mSimplePduDoc;

    /**
     * Reads the row of the cursor; type is "sms" or "mms". linksable makes the list show the
     * body's links as links.
     */
    public MessageItem(Context context, String type, Cursor cursor, MessageListAdapter.ColumnsMap columns,
            boolean linksable) throws MmsException {
        mContext = context;
        mType = type;
        mMsgId = cursor.getLong(columns.mColumnMsgId);
        mThreadId = cursor.getLong(columns.mColumnThreadId);
        mSimId = cursor.getInt(columns.mColumnSimId);
        mMx2Type = cursor.getInt(columns.mColumnMxType);
        mMx2Extension = cursor.getString(columns.mColumnMx2Extension);
        for (int i = 0; i < mMxExFields.length; i++) {
            mMxExFields[i] = cursor.getString(columns.mColumnMxExField1 + i);
        }
        mLinksable = linksable;
        if ("sms".equals(type)) {
            mAddress = cursor.getString(columns.mColumnSmsAddress);
            mBody = cursor.getString(columns.mColumnSmsBody);
            mSubject = null;
            mDate = cursor.getLong(columns.mColumnSmsDate);
            mBoxType = cursor.getInt(columns.mColumnSmsType);
            mDownloaded = true;
            mLocked = cursor.getInt(columns.mColumnSmsLocked) != 0;
            mMmsPreviewType = 0;
        } else if ("mms".equals(type)) {
            mAddress = null;
            mBody = cursor.getString(columns.mColumnMmsSnippet);
            mSubject = cursor.getString(columns.mColumnMmsSubject);
            // MMS dates are kept in seconds.
            mDate = cursor.getLong(columns.mColumnMmsDate) * 1000;
            mBoxType = cursor.getInt(columns.mColumnMmsMessageBox);
            mDownloaded = cursor.getInt(columns.mColumnMmsMessageType) != MMS_NOTIFICATION_IND;
            mLocked = cursor.getInt(columns.mColumnMmsLocked) != 0;
            mMmsPreviewType = cursor.getInt(columns.mColumnMmsPreviewType);
        } else {
            throw new MmsException("Unknown type of the message: " + type);
        }
    }

    public String getType() {
        return mType;
    }

    public boolean isSms() {
        return "sms".equals(mType);
    }

    public boolean isMms() {
        return "mms".equals(mType);
    }

    public long getMsgId() {
        return mMsgId;
    }

    public long getThreadId() {
        return mThreadId;
    }

    /** The sender's or recipient's address of an SMS; null for an MMS. */
    public String getAddress() {
        return mAddress;
    }

    /** The contact of an SMS's address; null for an MMS. */
    public Contact getContact() {
        return mAddress == null ? null : Contact.get(mAddress);
    }

    /** The name the message shows for its contact, its address while no name is known. */
    public String getContactName() {
        return mAddress == null ? null : getContact().getName();
    }

    public String getBody() {
        return mBody;
    }

    public String getSubject() {
        return mSubject;
    }

    /** The date in milliseconds. */
    public long getDisplayDate() {
        return mDate;
    }

    public boolean isDownloaded() {
        return mDownloaded;
    }

    public boolean isLocked() {
        return mLocked;
    }

    public int getSimId() {
        return mSimId;
    }

    /** The Mi-talk kind of the message: 2 an image, 11 to 13 cards. */
    public int getMx2Type() {
        return mMx2Type;
    }

    /** The card's data of a finance-thread message, such as the welfare page's url. */
    public String getMx2Extension() {
        return mMx2Extension;
    }

    /** The card's extra field i (0 to 2), such as the welfare variant. */
    public String getMxExField(int i) {
        return mMxExFields[i];
    }

    /** What an MMS previews: 2 and 6 an image, 3 audio, 4 video, 5 a card. */
    public int getMmsPreviewType() {
        return mMmsPreviewType;
    }

    public boolean isLinksable() {
        return mLinksable;
    }

    /** True for a message this phone sends, whatever became of it. */
    public boolean isOutgoing() {
        return isSms() ? mBoxType != SMS_INBOX : mBoxType != MMS_INBOX;
    }

    public boolean isSending() {
        return isSms() ? mBoxType == SMS_OUTBOX || mBoxType == SMS_QUEUED : mBoxType == MMS_OUTBOX;
    }

    public boolean isFailed() {
        return isSms() && mBoxType == SMS_FAILED;
    }

    /**
     * The files of a Mi-talk MMS, which its mx_extension lists under "attachments" as {attId, filename,
     * shareId, playTime}; null for any other message.
     */
    public List<Attachment> getMx2Attachments() {
        if (!isMms() || mMx2Type == 0 || TextUtils.isEmpty(mMx2Extension)) {
            return null;
        }
        return Attachment.fromJson(mMx2Extension);
    }

    /** The pages of the stored MMS, read on first use. */
    public SimplePduDoc getSimplePduDoc() {
        if (mSimplePduDoc == null) {
            mSimplePduDoc = new SimplePduDoc(mContext);
            mSimplePduDoc.load(ContentUris.withAppendedId(MessageContract.CONTENT_URI, mMsgId));
        }
        return mSimplePduDoc;
    }
}
