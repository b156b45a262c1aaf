/*
 * Loads the contact details and stored nickname for one phone number and writes nickname edits
 * back. load() finds a phone data row matching the stripped number, takes its contact id and
 * display name, reads the stored nickname, then scans that contact's entity rows for a surname
 * initial, company and title. mEditingNickname holds the text being edited and starts as the
 * stored nickname, or as the display name when there is none. save2() compares that text with
 * mNickname and inserts or updates a row through NickNameUtils, so load() should run first for the
 * comparison to reflect stored state.
 */
package com.android.contacts.editor;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.TextUtils;

import com.android.contacts.util.NickNameUtils;

import mifx.miui.provider.ContactDataUris;
import mifx.miui.provider.ContactProviderUris;

public class NickNameDataItem {

    private static final String TAG = "NickNameDataItem";
    private boolean mLoaded = false;
    private final Context mContext;
    private final String mNumber;

    private String mNickname;
    private long mContactId;
    private String mDisplayName;
    private String mCompany;
    private String mTitle;
    private String mLastName;

    /**
     * Result of NickNameEditListAdapter.trimDisplayName on the display name; load(long) takes its
     * first character as the initial when the name row has no family name.
     */
    private String mTrimmedDisplayName;

    // a temporary holder for editing before user save it
    private String mEditingNickname;

    /**
     * Matches phone rows whose data1 equals the bound number under SQLite's PHONE_NUMBERS_EQUAL
     * comparison, limited to the phone mimetype.
     */
    private static final String CALLER_ID_SELECTION =
        "PHONE_NUMBERS_EQUAL(data1,?) AND mimetype='vnd.android.cursor.item/phone_v2'";

    private static final String[] PROJECTION = new String[] {
        "contact_id",
        "display_name"
    };

    private static final String[] Entity_PROJECTION = new String[] {
        "mimetype",
        "data1",
        "data3",
        "data4"
    };

    /**
     * Indices refer to two projections: COLUMN_CONTACT_ID and COLUMN_DISPLAY_NAME read PROJECTION,
     * the rest read Entity_PROJECTION. That is why index 1 serves as both display name and
     * company: data1 is the company in organization rows, data3 the family name in name rows and
     * data4 the title.
     */
    private static final int COLUMN_MIMETYPE = 0;
    private static final int COLUMN_DISPLAY_NAME = 1;
    private static final int COLUMN_COMPANY = 1;
    private static final int COLUMN_FAMILY_NAME = 2;
    private static final int COLUMN_CONTACT_ID = 0;
    private static final int COLUMN_TITLE = 3;

    public NickNameDataItem(Context context, String number) {
        mContext = context;
        mNumber =  number;
        // -1 marks that no matching contact has been found; load() replaces it on a match.
        mContactId = -1;
    }

    public NickNameDataItem(Context context, String number, String displayName) {
        mContext = context;
        mNumber =  number;
        mDisplayName = displayName;
        mContactId = -1;
    }

    public boolean isLoaded() {
        return mLoaded;
    }

    public void setLoaded(boolean isLoaded) {
        mLoaded = isLoaded;
    }

    public String getNickname() {
        return mNickname;
    }

    public String getNumber() {
        return mNumber;
    }

    public String getCompany() {
        return mCompany;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getLastName() {
        return mLastName;
    }

    // Writes the edited nickname to the nickname store when it differs from the stored one
    public void save2() {
        // Skips saving when the edit is only the display name that load() seeded and no nickname
        // exists, so the display name is not stored as a nickname.
        if(TextUtils.equals(mEditingNickname, mDisplayName) && TextUtils.isEmpty(mNickname))
            return;

        if(TextUtils.equals(mNickname, mEditingNickname))
            return;

        String address = mNumber;
        String nickname = mEditingNickname;

        // Both early returns have passed, so the edit differs from the stored value. Clearing an
        // existing nickname writes "" rather than null; for example, stored "Bob" and edit null
        // give an update with "".
        if(!TextUtils.isEmpty(mEditingNickname) && (TextUtils.isEmpty(mNickname)
                || ! TextUtils.equals(mNickname, mEditingNickname))) {
            /* it's a new contact or name changed */
            nickname = mEditingNickname;
        } else if(TextUtils.isEmpty(mEditingNickname) && !TextUtils.isEmpty(mNickname)) {
            /* editing one is empty but db not ,so we clear it */
            nickname = "";
        }

        // A non-positive id means no row exists yet for this address, so a new row is inserted;
        // otherwise the existing row is updated.
        long id = NickNameUtils.getIdByAddress(mContext, address);
        if (id <= 0) {
            NickNameUtils.insertNickNameToDb(mContext, address, nickname);
        } else {
            NickNameUtils.updateNickNameInDb(mContext, id, nickname);
        }
    }

    @SuppressWarnings("unused")
    private boolean hasNicknameByRawId(long rawid) {
        // Returns true when any data row, of any mimetype, exists for the raw contact id.
        Cursor cur = mContext.getContentResolver().query(ContactDataUris.CONTENT_URI,
                new String[] {
                    "data1"
                }, "raw_contact_id=?", new String[] {
                    String.valueOf(rawid)
                }, null);
        if (cur != null) {
            try {
                if (cur.moveToFirst()) {
                    return true;
                }
            } finally {
                cur.close();
            }
        }
        return false;
    }

    public void load() {

        if (mLoaded) {
            return;
        }
        // Separators are removed so the query argument and the nickname lookup use bare digits,
        // e.g. "555-1234" becomes "5551234".
        String number = PhoneNumberUtils.stripSeparators(mNumber);

        Cursor cursor = mContext.getContentResolver().query(ContactDataUris.CONTENT_URI, PROJECTION,
                CALLER_ID_SELECTION, new String[] {number}, null);

        // A null cursor returns before mLoaded is set, so a later load() call tries again.
        if (cursor == null) {
            return;
        }

        try {
            if (cursor.moveToFirst()) {
                mContactId = cursor.getLong(COLUMN_CONTACT_ID);
                mDisplayName = cursor.getString(COLUMN_DISPLAY_NAME);
                mNickname = NickNameUtils.getNickNameFromDB(mContext, number);
                // Seeds the edit buffer the same way restoreEditingNickname() does.
                if(mNickname == null)
                    mEditingNickname = mDisplayName;
                else
                    mEditingNickname = mNickname;
                mTrimmedDisplayName = NickNameEditListAdapter.trimDisplayName(mDisplayName);
                load(mContactId);
            } else {
                mContactId = -1;
                // With no matching phone row, the number itself serves as the display name.
                mDisplayName = mNumber;
                mEditingNickname = mNickname = null;
            }
        } finally {
            cursor.close();
            // Set in the finally block, so a completed query with no match also counts as loaded
            // and is not repeated.
            mLoaded = true;
        }
    }

    /**
     * Scans every entity row of the contact. A name row yields the first letter of the family
     * name, or else of the trimmed display name. An organization row sets company and title, and a
     * later one overwrites earlier values.
     */
    private void load(long contactId) {
        Uri contactUri = ContactProviderUris.CONTENT_URI.buildUpon()
                .appendPath(String.valueOf(contactId))
                .appendPath("entities").build();
        Cursor cursor = mContext.getContentResolver().query(contactUri, Entity_PROJECTION,
                "contact_id=" + contactId, null, null);
        if(cursor != null) {
            try {
                while(cursor.moveToNext()) {
                    String type = cursor.getString(COLUMN_MIMETYPE);
                    if ("vnd.android.cursor.item/name".equals(type)) {
                        mLastName = cursor.getString(COLUMN_FAMILY_NAME);
                        if (!TextUtils.isEmpty(mLastName)) {
                            mLastName = mLastName.substring(0, 1);
                        } else {
                            if (!TextUtils.isEmpty(mTrimmedDisplayName)) {
                                mLastName = mTrimmedDisplayName.substring(0, 1);
                            }
                        }
                    }else if ("vnd.android.cursor.item/organization".equals(type)) {
                        mCompany = cursor.getString(COLUMN_COMPANY);
                        mTitle = cursor.getString(COLUMN_TITLE);
                    }
                }
            } finally {
                cursor.close();
            }
        }
    }

    /**
     * Returns true only when the text really changed, so callers can ignore no-op edits; a null
     * Editable is stored as null.
     */
    public boolean setEditingNickname(Editable s) {
        String name = s == null ? null: s.toString();
        if(TextUtils.equals(name, mEditingNickname))
            return false;

        mEditingNickname = name;
        return true;
    }

    public String getDisplayname() {
        return mDisplayName;
    }

    public String getEditingNickname() {
        return mEditingNickname;
    }

    public void setEditingNickname(String editingNickname) {
        mEditingNickname = editingNickname;
    }

    public void restoreEditingNickname() {
        mEditingNickname = mNickname == null ? mDisplayName : mNickname;
    }

    public void setNickname(String nickname) {
        mNickname = nickname;
    }

    public String getTrimmedDisplayname() {
        return mTrimmedDisplayName;
    }
}
