package com.android.mms.data;

import android.content.AsyncQueryHandler;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.xiaomi.mms.providers.MmsSmsContract;
import com.xiaomi.mms.providers.SmsProviderContract;

import ixtavex.android.provider.MessageContract;

import java.util.ArrayList;
import java.util.List;

/**
 * One thread of the app's store: its recipients' addresses, snippet, date and counts.
 */
public class Conversation {
    public static final String[] PROJECTION = {"_id", "date", "message_count", "unread_count", "recipient_ids",
            "snippet", "has_draft", "error", "sp_type"};
    /** The threads_list_type of all threads, of people's threads, and of service providers' threads. */
    public static final String ALL_THREADS = "0";
    public static final String PEOPLE_THREADS = "1";
    public static final String SERVICE_PROVIDER_THREADS = "2";
    private static final String IN_SP_THREADS = " AND thread_id IN (SELECT _id FROM threads WHERE sp_type>=1)";

    private final long mThreadId;
    private final List<String> mAddresses;
    private String mSnippet;
    private long mDate;
    private int mMessageCount;
    private int mUnreadCount;
    private boolean mHasDraft;
    private boolean mHasError;

    private Conversation(long threadId, List<String> addresses) {
        mThreadId = threadId;
        mAddresses = addresses;
    }

    /** The conversation of the cursor's row, a row of PROJECTION's columns. */
    public static Conversation from(Context context, Cursor cursor) {
        Conversation conv = new Conversation(cursor.getLong(cursor.getColumnIndexOrThrow("_id")),
                getAddresses(context, cursor.getString(cursor.getColumnIndexOrThrow("recipient_ids"))));
        conv.mSnippet = cursor.getString(cursor.getColumnIndexOrThrow("snippet"));
        conv.mDate = cursor.getLong(cursor.getColumnIndexOrThrow("date"));
        conv.mMessageCount = cursor.getInt(cursor.getColumnIndexOrThrow("message_count"));
        conv.mUnreadCount = cursor.getInt(cursor.getColumnIndexOrThrow("unread_count"));
        conv.mHasDraft = cursor.getInt(cursor.getColumnIndexOrThrow("has_draft")) != 0;
        conv.mHasError = cursor.getInt(cursor.getColumnIndexOrThrow("error")) != 0;
        return conv;
    }

    /** The stored thread of that id, or an empty one when there is none. */
    public static Conversation get(Context context, long threadId) {
        Cursor cursor = context.getContentResolver().query(MmsSmsContract.CONTENT_CONVERSATIONS_URI, PROJECTION,
                "_id=" + threadId, null, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                return from(context, cursor);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return new Conversation(threadId, new ArrayList<String>());
    }

    /** The addresses of the space-separated canonical address ids. */
    private static List<String> getAddresses(Context context, String recipientIds) {
        List<String> addresses = new ArrayList<String>();
        if (TextUtils.isEmpty(recipientIds)) {
            return addresses;
        }
        for (String id : recipientIds.split(" ")) {
            Uri uri = Uri.withAppendedPath(MmsSmsContract.CONTENT_URI, "canonical-address/" + id);
            Cursor cursor = context.getContentResolver().query(uri, new String[] {"address"}, null, null, null);
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    addresses.add(cursor.getString(0));
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return addresses;
    }

    /** The conversations URI that lists the threads of one threads_list_type, but not private ones. */
    public static Uri getListUri(String listType) {
        return MmsSmsContract.CONTENT_CONVERSATIONS_URI.buildUpon().appendQueryParameter("threads_list_type", listType)
                .appendQueryParameter("privacy_flag", "0").build();
    }

    /** Lists the threads of the list type, pinned ones first, then the newest. */
    public static void startQuery(AsyncQueryHandler handler, int token, String listType) {
        handler.cancelOperation(token);
        handler.startQuery(token, null, getListUri(listType), PROJECTION, null, null, null);
    }

    public static void startQueryForServiceProvider(AsyncQueryHandler handler, int token) {
        startQuery(handler, token, SERVICE_PROVIDER_THREADS);
    }

    /** The service providers' unseen messages count as seen, so no notification recalls them. */
    public static void markServiceProviderConversationAsSeen(Context context) {
        ContentValues values = new ContentValues(1);
        values.put("seen", 1);
        context.getContentResolver().update(SmsProviderContract.CONTENT_URI, values, "seen=0" + IN_SP_THREADS, null);
        context.getContentResolver().update(MessageContract.CONTENT_URI, values, "seen=0" + IN_SP_THREADS, null);
    }

    /** Marks every message of the service providers' threads read, on the calling thread. */
    public static void markSPAsReadSync(Context context) {
        markAsRead(context, "read=0" + IN_SP_THREADS);
    }

    /** Marks every message of every thread read, on the calling thread. */
    public static void markAllAsReadSync(Context context) {
        markAsRead(context, "read=0");
    }

    private static void markAsRead(Context context, String selection) {
        ContentValues values = new ContentValues(2);
        values.put("read", 1);
        values.put("seen", 1);
        context.getContentResolver().update(SmsProviderContract.CONTENT_URI, values, selection, null);
        context.getContentResolver().update(MessageContract.CONTENT_URI, values, selection, null);
    }

    /** Marks this thread's messages read. */
    public void markAsRead(Context context) {
        markAsRead(context, "read=0 AND thread_id=" + mThreadId);
    }

    /** Deletes the threads and their messages. */
    public static void delete(Context context, long threadId) {
        context.getContentResolver().delete(ContentUris.withAppendedId(MmsSmsContract.CONTENT_CONVERSATIONS_URI,
                threadId), null, null);
    }

    public long getThreadId() {
        return mThreadId;
    }

    /** The recipients' addresses, numbers or email addresses. */
    public List<String> getAddresses() {
        return mAddresses;
    }

    /** The contacts of the recipients, in the order of their addresses. */
    public ContactList getRecipients() {
        ContactList list = new ContactList();
        for (String address : mAddresses) {
            list.add(Contact.get(address));
        }
        return list;
    }

    public String getSnippet() {
        return mSnippet;
    }

    public long getDate() {
        return mDate;
    }

    public int getMessageCount() {
        return mMessageCount;
    }

    public int getUnreadCount() {
        return mUnreadCount;
    }

    public boolean hasDraft() {
        return mHasDraft;
    }

    public boolean hasError() {
        return mHasError;
    }
}
