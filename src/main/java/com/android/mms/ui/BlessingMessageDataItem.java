/*
 * Holds one phone number with its contact id, display name and blessing message. load() fills
 * these lazily: it queries contact phone data for a matching number, then reads the message stored
 * for the stripped number. save() writes the message back, inserting a row when none exists for
 * the number and updating it otherwise. Setters change fields without reloading.
 */
package com.android.mms.ui;

import android.content.Context;
import android.database.Cursor;
import android.telephony.PhoneNumberUtils;

import com.android.contacts.util.NickNameUtils;

import mifx.miui.provider.ContactDataUris;

public class BlessingMessageDataItem {
	/**
	 * PHONE_NUMBERS_EQUAL compares numbers loosely rather than as exact strings, and the mimetype
	 * limits matches to phone rows.
	 */
	private static final String CALLER_ID_SELECTION = "PHONE_NUMBERS_EQUAL(data1,?) AND mimetype='vnd.android.cursor.item/phone_v2'";
	/**
	 * Indexes into PROJECTION, so they must change with it.
	 */
	private static final int COLUMN_CONTACT_ID = 0;
	private static final int COLUMN_DISPLAY_NAME = 1;
	private static final String[] PROJECTION = { "contact_id", "display_name" };
	private static final String TAG = "BlessingMessageDataItem";
	private String mDisplayName;
	private String mMessage;
	private long mContactId;
	private boolean mLoaded;
	private final Context mContext;
	private String mNumber;

	public BlessingMessageDataItem(Context passContext, String passNumber) {
		this(passContext, passNumber, null);
	}

	public BlessingMessageDataItem(Context passContext, String passNumber,
			String passDisplayName) {
		mLoaded = false;
		mContext = passContext;
		mNumber = passNumber;
		mDisplayName = passDisplayName;
		// -1 marks "not a contact"; isContact requires a strictly positive id.
		mContactId = -1L;
	}

	public String getDisplayName() {
		return mDisplayName;
	}

	public String getMessage() {
		return mMessage;
	}

	public String getNumber() {
		return mNumber;
	}

	public boolean isContact() {
		return mContactId > 0L;
	}

	public void load() {
		if (!isLoaded()) {
			// stripSeparators drops formatting characters, so "138-0013 8000" becomes
			// "13800138000".
			String normalizedNumber = PhoneNumberUtils.stripSeparators(mNumber);
			Cursor cursor = null;
			try {
				cursor = mContext.getContentResolver().query(
						ContactDataUris.CONTENT_URI, PROJECTION,
						CALLER_ID_SELECTION, new String[] { normalizedNumber },
						null);
				// Only the first matching row is used. With no match, the display name falls back
				// to the raw number, replacing any name given to the constructor.
				if ((cursor != null) && (cursor.moveToFirst())) {
					mContactId = cursor.getLong(COLUMN_CONTACT_ID);
					mDisplayName = cursor.getString(COLUMN_DISPLAY_NAME);
				} else {
					mContactId = -1L;
					mDisplayName = mNumber;
				}
			} finally {
				if (cursor != null)
					cursor.close();
			}
			mMessage = NickNameUtils.getBlessingMessageFromDB(mContext,
					normalizedNumber);
			// Set only after both lookups, so if the query throws, the item stays unloaded and the
			// next load() retries.
			mLoaded = true;
		}
	}

	public boolean isLoaded() {
		return mLoaded;
	}

	/**
	 * Passing false forces the next load() to query again.
	 */
	public void setLoaded(boolean passLoaded) {
		mLoaded = passLoaded;
	}

	public void setDisplayName(String passDisplayName) {
		mDisplayName = passDisplayName;
	}

	public void setMessage(String passMessage) {
		mMessage = passMessage;
	}

	public void setNumber(String passNumber) {
		mNumber = passNumber;
	}

	public void save() {
		String number = mNumber;
		String message = mMessage;

		long id = NickNameUtils.getIdByAddress(mContext, number);
		// A non-positive id means no stored row for this address.
		if (id <= 0L)
			NickNameUtils.insertBlessingMessageToDb(mContext, number, message);
		else
			NickNameUtils.updateBlessingMessageInDb(mContext, id, message);
	}
}
