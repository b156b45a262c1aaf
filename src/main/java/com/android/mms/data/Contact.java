/*
 * Represents one message address, either a phone number, an email or the device owner, together
 * with the contact-provider details looked up for it. Static entry points delegate to a shared
 * ContactsCache and ContactPhotoLoader, which init(Context) must create before any of them is
 * used. setNumber derives the compare key, Mx phone number and type flags, and equals and hashCode
 * rely only on that key. A content observer flags the cache as dirty whenever the contacts
 * provider changes. loadAllInBackground then reloads every contact on a low-priority thread and
 * refreshes an adapter on the main thread.
 */
package com.android.mms.data;

import android.content.ContentUris;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.widget.CursorAdapter;
import android.widget.ImageView;

import com.android.mms.ui.MessageUtils;
import com.miui.mmslite.R;
import com.xiaomi.common.library.CommonConfig;
import com.xiaomi.common.library.MainThreadRunner;
import com.xiaomi.mms.data.MxIdCache;
import com.xiaomi.mms.utils.log.LogHelper;

import java.util.HashSet;
import java.util.List;

import mifx.miui.provider.ContactDataUris;
import mifx.miui.provider.ContactProviderUris;
import mifx.miui.provider.SimContacts;
import mifx.miui.telephony.ParsedNumber;

/*
 * An interface for finding information about contacts - can designate "Me" - for the current
 * user - and format a contact based on either a name, phone number, or email address.
 * See Contact.get().
 */
public class Contact {
    /**
     * Sentinel for mContactMethodId when no data row is known. init and setToUnknown both reset to
     * it.
     */
    private static final int CONTACT_METHOD_ID_UNKNOWN = -1;

    public static final int CONTACT_METHOD_TYPE_UNKNOWN = 0;
    public static final int CONTACT_METHOD_TYPE_PHONE = 1;
    public static final int CONTACT_METHOD_TYPE_EMAIL = 2;
    public static final int CONTACT_METHOD_TYPE_SELF = 3;

    public static final String CONTENT_SCHEME = "content";
    public static final String EMAIL_SCHEME = "mailto";
    public static final String TEL_SCHEME = "tel";
    /**
     * Values of the cache's load-all state, read by getLoadAllState. loadAllInBackground starts no
     * new loader thread while the state is LOADALL_LOADING.
     */
    public static final int LOADALL_UNLOADED = 0;
    public static final int LOADALL_LOADING = 1;
    public static final int LOADALL_LOADED = 2;
    /**
     * Stands in as the number of the self contact so it still gets a non-null compare key for
     * equals and hashCode.
     */
    private static final String SELF_ITEM_KEY = "Self_Item_Key";
    private static final boolean VERBOSE = false;
    private static final String TAG = "Contact";

    String mName;                   // the name that's been explicitly set for the contact
                                    // via Contact.setName().  See getName() for the getter.
    String mNumber;
    String mNumberE164;             // internationalized E164 number
    String mLabel;
    long mPersonId;
    int mPresenceResId;
    String mPresenceText;
    long mPhotoId;
    /**
     * init sets this to true. It is volatile so a change made on another thread is seen without
     * taking the object lock.
     */
    volatile boolean mIsStale;
    private String mNameAndNumber;  // for display, e.g. name <number>
    boolean mIsYellowPageNumber;
    int mContactMethodType = CONTACT_METHOD_TYPE_UNKNOWN;
    boolean mSendToVoicemail;

    static final String[] PREFIXES = { "12520", "10657", "10656", "10650", "10651", "10659", };

    private boolean mIsPhoneNumber;
    private long mRecipientId;
    long mRawContactId;
    /**
     * Key used by equals and hashCode. It is the normalized number for phone numbers and the raw
     * address otherwise, and it is written only by setNumber.
     */
    String mCompareKey;
    private boolean mIsEmail;
    boolean mIsMe;
    String mAccountType;

    private String mMxPhoneNumber;
    private String mMxId;

    private static ContactPhotoLoader sContactPhotoLoader;

    private boolean mNumberIsModified;
    long mContactMethodId;
    String mPhoneTag;

    /**
     * Static and shared by every contact. Each add, remove, clear and dump synchronizes on the set
     * itself.
     */
    final static HashSet<UpdateListener> mListeners = new HashSet<UpdateListener>();
    static char[] mSpecialCharacters = new char[]{',', ';'};

    public interface UpdateListener {
        public void onUpdate(Contact updated);
    }

    volatile boolean mQueryPending;
    Object mQueryLock = new Object();

    /**
     * Constructors are private; callers get instances from the cache through get or getMe, or from
     * getTmpContact.
     */
    private Contact(String number) {
        init(number, "");
    }

    private Contact(String number, String name) {
        init(number, name);
    }

    private Contact(boolean isMe) {
        init(SELF_ITEM_KEY, "");
        mIsMe = isMe;
    }

    /**
     * Builds a contact directly from known ids without going through the cache lookup, so its name
     * and ids are only what is passed in.
     */
    public static Contact getTmpContact(String number, String name, long personId, long photoId) {
        Contact con = new Contact(number, name);
        con.mPersonId = personId;
        con.mPhotoId = photoId;
        return con;
    }

    private void init(String number, String name) {
        mContactMethodId = CONTACT_METHOD_ID_UNKNOWN;
        mName = name;
        // setNumber marks the number as modified, so the flag is cleared right after: a freshly
        // built contact counts as unedited.
        setNumber(number);
        mNumberIsModified = false;

        mLabel = "";
        mPersonId = 0;
        mPhotoId  = 0;
        mPresenceResId = 0;
        mIsStale = true;
        mIsYellowPageNumber = false;
        mSendToVoicemail = false;
    }

    /**
     * Drops everything learned from a lookup but keeps the number and its derived keys. The
     * display string falls back to the bare number.
     */
    final void setToUnknown() {
        mContactMethodId = CONTACT_METHOD_ID_UNKNOWN;
        mContactMethodType = CONTACT_METHOD_TYPE_UNKNOWN;

        mRawContactId = 0;

        mName = null;
        mNameAndNumber = mNumber;

        mLabel = null;
        mPersonId = 0;
        mPresenceResId = 0;
        mPresenceText = null;
        mPhotoId = 0;
        mIsYellowPageNumber = false;
        mSendToVoicemail = false;
        mAccountType = null;
    }

    public long getPersonId() {
        return mPersonId;
    }

    public long getPhotoId() {
        return mPhotoId;
    }

    @Override
    public String toString() {
        // Null fields are printed as the text "null" so formatting never fails on a missing value.
        return String.format("{ number=%s, name=%s, nameAndNumber=%s, label=%s, person_id=%d, hash=%d method_id=%d }",
                (mNumber != null ? mNumber : "null"),
                (mName != null ? mName : "null"),
                (mNameAndNumber != null ? mNameAndNumber : "null"), (mLabel != null ? mLabel : "null"),
                mPersonId, hashCode(), mContactMethodId);
    }

    /**
     * Produces "[threadId] message <- a <- b ...". It takes up to four method names from stack
     * frames 3 through 6, and fewer when the stack is shorter than seven frames.
     */
    private static void logWithTrace(String msg, Object... format) {
        Thread current = Thread.currentThread();
        StackTraceElement[] stack = current.getStackTrace();

        StringBuilder sb = new StringBuilder();
        sb.append("[");
        sb.append(current.getId());
        sb.append("] ");
        sb.append(String.format(msg, format));

        sb.append(" <- ");
        int stop = stack.length > 7 ? 7 : stack.length;
        for (int i = 3; i < stop; i++) {
            String methodName = stack[i].getMethodName();
            sb.append(methodName);
            if ((i+1) != stop) {
                sb.append(" <- ");
            }
        }

        LogHelper.verbose(TAG, sb.toString());
    }

    public static Contact get(String number) {

        // sContactCache is null until init(Context) has run, so every static lookup requires that
        // call first.
        return sContactCache.get(number);
    }

    public static Contact getMe() {
        return sContactCache.getMe();
    }

    public static List<Contact> getByPhoneUris(Parcelable[] uris) {
        return sContactCache.getContactInfoForPhoneUris(uris);
    }

    public static boolean isSimContact(Contact contact) {
        // Any one of three tests is enough: the SIM account type, the usim type string, or any
        // account type containing "SIM" in any letter case. A null account type fails all three.
        return SimContacts.TYPE.equals(contact.mAccountType)
                || "com.android.contacts.usim".equals(contact.mAccountType)
                || (contact.mAccountType != null && contact.mAccountType.toUpperCase().contains("SIM"));
    }

    public static void invalidatePhotoCache() {
        sContactPhotoLoader.clear();
    }

    public boolean isMe() {
        return mIsMe;
    }

    static String emptyIfNull(String s) {
        return (s == null ? "" : s);
    }

    public static String formatNameAndNumber(String name, String number, String formattedNumber) {
        // The formatted number is ignored. For example, name "Home" and number "5551234" give
        // "Home <5551234>", and a null name gives "5551234".
        return (name != null) ? name + " <" + number + ">" : number;
    }

    static ContactsCache sContactCache;

    /**
     * sync and loadAvatar are passed straight to the cache. The method returns this so a lookup
     * can be chained, as in get(n).load(...).
     */
    public Contact load(boolean sync, boolean loadAvatar) {
        sContactCache.loadContact(this, sync, loadAvatar);

        return this;
    }

    public synchronized void cancelLoading() {
        sContactCache.removeTask(this);
    }

    public synchronized String getNumber() {
        return mNumber;
    }

    public synchronized void setMxId(String mxId) {
        mMxId = mxId;
    }

    public synchronized void setNumber(String number) {
        mNumber = number;
        mIsPhoneNumber = MessageUtils.isPhoneNumber(mNumber);
        if (mIsPhoneNumber) {
            ParsedNumber parsed = ParsedNumber.parse(number);
            parsed.normalize();
            mCompareKey = parsed.getNormalized();
            parsed.recycle();
        } else {
            mCompareKey = number;
        }

        mMxPhoneNumber = MxIdCache.normalizeAddress(mNumber);
        mIsEmail = MessageUtils.isEmail(number);
        // The display string is rebuilt here with the name current at this moment; setName alone
        // does not rebuild it.
        notSynchronizedUpdateNameAndNumber();
        mNumberIsModified = true;
    }

    public boolean isNumberModified() {
        return mNumberIsModified;
    }

    public boolean getSendToVoicemail() {
        return mSendToVoicemail;
    }

    public void setIsNumberModified(boolean flag) {
        mNumberIsModified = flag;
    }

    /**
     * Uses the name if one is set. Otherwise it strips a leading country code from the number:
     * "+8613800000000" and "008613800000000" both become "13800000000", and other numbers are
     * returned as they are.
     */
    public synchronized String getConverstaionShowName() {
        String name;
        if (!TextUtils.isEmpty(mName)) {
            name = mName;
        } else {
            name = mNumber;
            if (name != null) {
                if (name.startsWith("+86")) {
                    name = name.substring(3);
                } else if (name.startsWith("0086")) {
                    name = name.substring(4);
                }
            }
        }
        return name;
    }

    public synchronized String getName() {
        // An empty name, not just a null one, falls back to the number.
        return TextUtils.isEmpty(mName) ? mNumber : mName;
    }

    public synchronized String getRealName() {
        return mName;
    }

    public synchronized void setName(String name) {
        mName = name;

    }

    public synchronized String getCompareKey() {
        return mCompareKey;
    }

    public synchronized String getNameAndNumber() {
        return mNameAndNumber;
    }

    final void notSynchronizedUpdateNameAndNumber() {
        mNameAndNumber = formatNameAndNumber(mName, mNumber, mNumberE164);
    }

    public synchronized long getRecipientId() {
        return mRecipientId;
    }

    public synchronized void setRecipientId(long id) {
        mRecipientId = id;
    }

    public synchronized String getLabel() {
        return mLabel;
    }

    public synchronized Uri getUri() {
        return ContentUris.withAppendedId(ContactProviderUris.CONTENT_URI, mPersonId);
    }

    public synchronized int getPresenceResId() {
        return mPresenceResId;
    }

    /**
     * A positive person id means the contact matched a provider row; 0 means unknown or not yet
     * loaded.
     */
    public synchronized boolean existsInDatabase() {
        return (mPersonId > 0);
    }

    public synchronized boolean isYellowPageNumber() {
        return mIsYellowPageNumber;
    }

    public synchronized String getMxPhoneNumber() {
        return mMxPhoneNumber;
    }

    public synchronized String getMxId() {
        return mMxId;
    }

    public boolean hasMxId() {
        // Null, empty and "0" all count as having no Mx id.
        return !TextUtils.isEmpty(mMxId) && !"0".equalsIgnoreCase(mMxId);
    }

    public static void addListener(UpdateListener l) {
        synchronized (mListeners) {
            mListeners.add(l);
        }
    }

    public static void removeListener(UpdateListener l) {
        synchronized (mListeners) {
            mListeners.remove(l);
        }
    }

    public static void removeAllListener() {
        synchronized (mListeners) {
            mListeners.clear();
        }
    }

    public static void dumpListeners() {
        synchronized (mListeners) {
            LogHelper.info2(TAG, "[Contact] dumpListeners; size=" + mListeners.size());
            int i = 0;
            for (UpdateListener listener : mListeners) {
                LogHelper.info2(TAG, "[" + i + "]" + listener);
                i++;
            }
        }
    }

    public synchronized boolean isEmail() {
        return mIsEmail;
    }

    public synchronized boolean isPhoneNumber() {
        return mIsPhoneNumber;
    }

    // These methods are cheap to call.
    public String getPresenceText() {
        return mPresenceText;
    }

    public int getContactMethodType() {
        return mContactMethodType;
    }

    public long getContactMethodId() {
        return mContactMethodId;
    }

    public long getRawContactId() {
        return mRawContactId;
    }

    public synchronized Uri getPhoneUri() {
        Uri uri;
        // A known contact yields its data-row URI, built from mContactMethodId. Otherwise the
        // typed number becomes an opaque tel URI, for example "tel:5551234".
        if (existsInDatabase()) {
            uri = ContentUris.withAppendedId(ContactDataUris.CONTENT_URI, mContactMethodId);
        } else {
            // Should be the number they typed in for a new contact.
            Uri.Builder builder = new Uri.Builder();
            builder.scheme(TEL_SCHEME);
            builder.encodedOpaquePart(mNumber);
            uri = builder.build();
        }
        return uri;
    }

    public synchronized Uri getEmailUri() {
        Uri uri;
        if (existsInDatabase()) {
            uri = ContentUris.withAppendedId(ContactDataUris.CONTENT_URI, mContactMethodId);
        } else {
            // Should be the email they typed in for a new contact.
            Uri.Builder builder = new Uri.Builder();
            builder.scheme(EMAIL_SCHEME);
            builder.encodedOpaquePart(mNumber);
            uri = builder.build();
        }
        return uri;
    }

    public static void init(final Context context) {
        // The cache and photo loader are built from the application context, not the passed one.
        final Context sContext = context.getApplicationContext();
        sContactCache = new ContactsCache(sContext);

        sContactPhotoLoader = new ContactPhotoLoader(
                sContext,
                R.drawable.ic_contact_list_picture,
                R.drawable.ic_contact_list_picture);

        // Registers for descendant URIs as well, so any change under the contacts URI marks the
        // cache dirty.
        RecipientIdCache.init(sContext);

        //register observer
        context.getContentResolver().registerContentObserver(ContactProviderUris.CONTENT_URI, true, sContactsObserver);
    }

    public static ContactList searchForContacts(String query) {
        return sContactCache.searchForContacts(query);
    }

    /**
     * Starts true so the first loadAllInBackground always triggers a full load.
     */
    static boolean sContactDirty = true;

    private static final ContentObserver sContactsObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            LogHelper.info2(TAG, "sContactsObserver   onChange....");
            sContactDirty = true;
        }
    };

    public static void loadAllInBackground(final CursorAdapter adapter) {
        if (CommonConfig.verbose) {
            LogHelper.info2(TAG, "loadAllInBackground...    mLoadAllState = " + sContactCache.mLoadAllState.get());
        }
        if (sContactDirty) {
            // The flag is cleared before the state check, so a call made while a load is already
            // running still consumes the change and starts nothing.
            sContactDirty = false;
            // Photos are dropped together with the reload so stale avatars are not shown for
            // changed contacts.
            sContactPhotoLoader.clear();
            if (sContactCache.mLoadAllState.get() != LOADALL_LOADING) {
                Thread loader = new Thread() {
                    @Override
                    public void run() {
                        sContactCache.loadAll();
                        //after load, notify adapter to update
                        if (adapter != null) {
                            // notifyDataSetChanged is posted to the main thread because this code
                            // runs on the loader thread.
                            MainThreadRunner.post(new Runnable() {
                                @Override
                                public void run() {
                                    adapter.notifyDataSetChanged();
                                }
                            });
                        }
                    }
                };
                loader.setName("AllContactsLoader");
                loader.setPriority(Thread.MIN_PRIORITY);
                loader.start();
            }
        }
    }

    public static int getLoadAllState() {
        return sContactCache.mLoadAllState.get();
    }

    public static void dump() {
        sContactCache.dump();
    }

    public static void cancelRequest(ImageView view) {
        sContactPhotoLoader.cancelRequest(view);
    }

    public static void loadPhoto(ImageView view, Contact contact) {
        loadPhoto(view, contact, false);
    }

    public static void loadPhoto(ImageView view, Contact contact, boolean cacheOnly) {
        sContactPhotoLoader.loadPhoto(view, contact, cacheOnly);
    }

    public static void stopCaching() {
        sContactPhotoLoader.stop();
    }

    public static void pauseCaching() {
        sContactPhotoLoader.pause();
    }

    public static void resumeCaching() {
        sContactPhotoLoader.resume();
    }

    private static void log(String msg) {
        LogHelper.verbose(TAG, msg);
    }

    /**
     * Contacts are equal when their compare keys match, or when both keys are null. Any
     * non-Contact object gives false through the caught cast failure.
     */
    @Override
    public boolean equals(Object other) {
        boolean result = false;
        try {
            Contact contact = (Contact) other;
            if (mCompareKey == null) {
                if (contact.mCompareKey == null) {
                    result = true;
                }
            } else {
                result = mCompareKey.equals(contact.mCompareKey);
            }
        } catch (ClassCastException e) {
            // not a Contact
        }
        return result;
    }

    @Override
    public int hashCode() {
        // Hashes the same key that equals compares, so equal contacts always hash alike.
        return this.mCompareKey.hashCode();
    }
}
