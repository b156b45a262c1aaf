package com.android.mms.data;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Parcelable;
import android.os.Process;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.PhoneLookup;
import android.provider.ContactsContract.Profile;

import com.xiaomi.common.library.MainThreadRunner;
import com.xiaomi.mms.data.MxIdCache;
import com.xiaomi.mms.data.MxIdCacheItem;
import com.xiaomi.mms.utils.log.LogHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The contacts of the numbers and addresses the app shows, one Contact per number (numbers that
 * normalize alike share one), filled from the system's contacts. A lookup runs at once when the
 * caller waits for it, else on a background thread that then tells the Contact's listeners.
 */
class ContactsCache {
    private static final String TAG = "ContactsCache";
    /** Contact id, name, photo id and label, in this order, as the phone and email lookups give them. */
    private static final String[] PHONE_LOOKUP = {PhoneLookup._ID, PhoneLookup.DISPLAY_NAME,
            PhoneLookup.PHOTO_ID, PhoneLookup.LABEL, PhoneLookup.SEND_TO_VOICEMAIL};
    private static final String[] EMAIL_LOOKUP = {Email.CONTACT_ID, Email.DISPLAY_NAME, Email.PHOTO_ID,
            Email.LABEL, Email.SEND_TO_VOICEMAIL};
    private static final String[] PHONE_DATA = {Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.PHOTO_ID,
            Phone.LABEL, Phone.SEND_TO_VOICEMAIL, Phone.NUMBER, Phone._ID};

    final AtomicInteger mLoadAllState = new AtomicInteger(Contact.LOADALL_UNLOADED);
    private final Context mContext;
    private final HashMap<String, Contact> mContacts = new HashMap<String, Contact>();
    private final Handler mLoader;
    private Contact mMe;

    ContactsCache(Context context) {
        mContext = context;
        HandlerThread thread = new HandlerThread(TAG, Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        mLoader = new Handler(thread.getLooper());
    }

    synchronized Contact get(String number) {
        Contact probe = Contact.getTmpContact(number, "", 0, 0);
        Contact contact = mContacts.get(probe.getCompareKey());
        if (contact == null) {
            contact = probe;
            mContacts.put(probe.getCompareKey(), contact);
        }
        return contact;
    }

    synchronized Contact getMe() {
        if (mMe == null) {
            mMe = Contact.getTmpContact("Self_Item_Key", "", 0, 0);
            mMe.mIsMe = true;
        }
        return mMe;
    }

    /** Looks the contact up unless it is fresh: at once when sync, else in the background. */
    void loadContact(final Contact contact, boolean sync, boolean loadAvatar) {
        if (!contact.mIsStale) {
            return;
        }
        if (sync) {
            update(contact);
            return;
        }
        if (!contact.mQueryPending) {
            contact.mQueryPending = true;
            mLoader.post(new LoadTask(contact));
        }
    }

    /** Drops the contact's background lookup if it has not run yet. */
    void removeTask(Contact contact) {
        contact.mQueryPending = false;
    }

    private final class LoadTask implements Runnable {
        final Contact contact;

        LoadTask(Contact contact) {
            this.contact = contact;
        }

        @Override
        public void run() {
            if (!contact.mQueryPending) {
                return;
            }
            update(contact);
            MainThreadRunner.post(new Runnable() {
                @Override
                public void run() {
                    ArrayList<Contact.UpdateListener> listeners;
                    synchronized (Contact.mListeners) {
                        listeners = new ArrayList<Contact.UpdateListener>(Contact.mListeners);
                    }
                    for (Contact.UpdateListener listener : listeners) {
                        listener.onUpdate(contact);
                    }
                }
            });
        }
    }

    private void update(Contact contact) {
        Uri uri;
        String[] projection;
        if (contact.isMe()) {
            uri = Profile.CONTENT_URI;
            projection = new String[]{Profile._ID, Profile.DISPLAY_NAME, Profile.PHOTO_ID};
        } else if (contact.isEmail()) {
            uri = Uri.withAppendedPath(Email.CONTENT_LOOKUP_URI, Uri.encode(contact.getNumber()));
            projection = EMAIL_LOOKUP;
        } else {
            uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(contact.getNumber()));
            projection = PHONE_LOOKUP;
        }
        Cursor c = null;
        try {
            c = mContext.getContentResolver().query(uri, projection, null, null, null);
        } catch (RuntimeException e) {
            LogHelper.warn(TAG, "Contact lookup failed: " + e);
        }
        synchronized (contact) {
            if (c != null && c.moveToFirst()) {
                fill(contact, c);
                contact.mContactMethodType = contact.isEmail() ? Contact.CONTACT_METHOD_TYPE_EMAIL
                        : contact.isMe() ? Contact.CONTACT_METHOD_TYPE_SELF : Contact.CONTACT_METHOD_TYPE_PHONE;
            } else {
                contact.setToUnknown();
            }
            MxIdCacheItem mx = contact.isPhoneNumber() ? MxIdCache.getCached(contact.getMxPhoneNumber()) : null;
            if (mx != null) {
                contact.setMxId(mx.getMid());
            }
            contact.mIsStale = false;
            contact.mQueryPending = false;
        }
        if (c != null) {
            c.close();
        }
    }

    /** Fills the contact from a row whose first columns are id, name, photo id, label, voicemail. */
    private static void fill(Contact contact, Cursor c) {
        contact.mPersonId = c.getLong(0);
        contact.mName = c.getString(1);
        contact.mPhotoId = c.getLong(2);
        contact.mLabel = c.getColumnCount() > 3 ? c.getString(3) : null;
        contact.mSendToVoicemail = c.getColumnCount() > 4 && c.getInt(4) == 1;
        contact.notSynchronizedUpdateNameAndNumber();
    }

    /** The contacts of phone data rows, filled from them. */
    List<Contact> getContactInfoForPhoneUris(Parcelable[] uris) {
        List<Contact> contacts = new ArrayList<Contact>();
        for (Parcelable uri : uris) {
            contacts.addAll(loadPhoneRows((Uri) uri, null, null));
        }
        return contacts;
    }

    /** The contacts whose name or number matches the query. */
    ContactList searchForContacts(String query) {
        ContactList list = new ContactList();
        list.addAll(loadPhoneRows(Uri.withAppendedPath(Phone.CONTENT_FILTER_URI, Uri.encode(query)), null, null));
        return list;
    }

    /** Fills the cache with every phone number of the system's contacts. */
    void loadAll() {
        mLoadAllState.set(Contact.LOADALL_LOADING);
        loadPhoneRows(Phone.CONTENT_URI, null, null);
        mLoadAllState.set(Contact.LOADALL_LOADED);
    }

    private List<Contact> loadPhoneRows(Uri uri, String selection, String[] selectionArgs) {
        List<Contact> contacts = new ArrayList<Contact>();
        Cursor c = mContext.getContentResolver().query(uri, PHONE_DATA, selection, selectionArgs, null);
        if (c == null) {
            return contacts;
        }
        try {
            while (c.moveToNext()) {
                Contact contact = get(c.getString(5));
                synchronized (contact) {
                    fill(contact, c);
                    contact.mContactMethodId = c.getLong(6);
                    contact.mContactMethodType = Contact.CONTACT_METHOD_TYPE_PHONE;
                    contact.mIsStale = false;
                }
                contacts.add(contact);
            }
        } finally {
            c.close();
        }
        return contacts;
    }

    synchronized void dump() {
        LogHelper.info2(TAG, "dump: " + mContacts.size() + " contacts");
        for (Contact contact : mContacts.values()) {
            LogHelper.info2(TAG, contact.toString());
        }
    }
}
