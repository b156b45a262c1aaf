/*
 * Builds a list of recently contacted phone entries for a contact or phone picker by merging
 * call-log and SMS history, newest first, then matching each number to a contact. loadInBackground
 * asks loadRecentContacts for up to 50 unique numbers, each resolved through PhoneLookup by
 * insertRecentRecipientRows. It then normalizes and filters them against the request, the excluded
 * numbers and shouldHideContact. Last, getContactDataRow fills in the photo and starred state. The
 * loader reloads whenever the Directory content observer fires while it is started.
 */
package com.android.contacts.picker;

import android.content.AsyncTaskLoader;
import android.content.ContentUris;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Directory;
import android.provider.ContactsContract.PhoneLookup;
import android.provider.Telephony.TextBasedSmsColumns;
import android.text.TextUtils;

import com.android.contacts.ContactsUtils;
import com.android.contacts.list.ContactsRequest;

import java.util.HashSet;
import java.util.Set;

import mifx.miui.provider.ContactExtraUris;
import com.xiaomi.mms.providers.SmsProviderContract;
import mifx.miui.telephony.ParsedNumber;

public class RecentLoader extends AsyncTaskLoader<MatrixCursor> {

	private ContactsRequest mRequest;

	private boolean mIsAddingToFavorites;
	/**
	 * A value of -1 means no picker group; mTargetContactId uses the same convention.
	 */
	private long mPickerGroupId = -1;
	private long mTargetContactId = -1;
	/**
	 * Filled only when a picker group is set and contacts are requested; shouldHideContact reads
	 * it under those same conditions.
	 */
	private Set<Long> mPickerGroupContactIds;

	private ContentObserver mObserver;

	private static final int MAX_RECENT_CONTACTS_COUNT = 50;
	/**
	 * Checked against the normalized form of each number, so callers must pass numbers in that
	 * form for exclusion to match.
	 */
	private Set<String> mExcludedNumbers;

	/**
	 * Column indices shared by the intermediate recent cursor and the output rows; the first four
	 * match the order of PHONES_PROJECTION.
	 */
	public static final int PHONE_ID = 0;
	public static final int PHONE_NUMBER = 1;
	public static final int PHONE_DISPLAY_NAME = 2;
	public static final int PHONE_STARRED = 3;
	public static final int PHONE_PHOTO_ID = 4;
	public static final int PHONE_CONTACT_ID = 5;

	private static final Uri RECENT_CONTACTS_URI = ContactExtraUris.RECENT_CONTACTS_URI
			.buildUpon()
			.appendQueryParameter("limit",
					String.valueOf(MAX_RECENT_CONTACTS_COUNT)).build();
	private static final String[] PHONES_PROJECTION = new String[] {
			Phone._ID, PhoneLookup.NUMBER, Phone.DISPLAY_NAME, Phone.STARRED };
	private static final String[] MATRIXCURSOR_PROJECTION = new String[] {
			Phone._ID, Phone.NUMBER, Phone.DISPLAY_NAME, Phone.STARRED,
			Phone.PHOTO_ID, Phone.CONTACT_ID };

	/**
	 * A number that starts with any of these prefixes is dropped before lookup or deduplication.
	 */
	private static final String[] RECENT_NUMBER_FILTER = new String[] {
			"10655", "10657", "10658", "10690" };

	/**
	 * Kept across loads and cleared at the start of each one, so duplicate detection never carries
	 * over between loads.
	 */
	private Set<Long> mRecentContactIds;

	public RecentLoader(Context context, ContactsRequest request,
			long pickerGroupId, boolean isAddingToFavorites,
			long targetContactId, String[] excludedNumbers) {
		super(context);
		mExcludedNumbers = new HashSet<String>();
		// A ForceLoadContentObserver calls onContentChanged, which triggers a new load while the
		// loader is started.
		mObserver = new ForceLoadContentObserver();
		mRequest = request;
		mPickerGroupId = pickerGroupId;
		mIsAddingToFavorites = isAddingToFavorites;
		mTargetContactId = targetContactId;
		if (excludedNumbers != null) {
			for (String number : excludedNumbers) {
				mExcludedNumbers.add(number);
			}
		}
	}

	@Override
	protected void onStartLoading() {
		getContext().getContentResolver().registerContentObserver(
				Directory.CONTENT_URI, false, mObserver);
		// Every start reloads, even if a result is already held.
		forceLoad();
	}

	@Override
	protected void onStopLoading() {
		getContext().getContentResolver().unregisterContentObserver(mObserver);
	}

	@Override
	protected void onReset() {
		stopLoading();
	}

	@Override
	public MatrixCursor loadInBackground() {
		MatrixCursor ret = new MatrixCursor(MATRIXCURSOR_PROJECTION);
		if (mRecentContactIds == null) {
			mRecentContactIds = new HashSet<Long>();
		} else {
			mRecentContactIds.clear();
		}
		// The group's members are reloaded on each run so that newly added members are hidden too.
		if (mPickerGroupId != -1 && mRequest.isRequestingContact()) {
			mPickerGroupContactIds = loadPickerGroupContactIds();
		}
		Cursor recentCursor = null;
 		try {
			// Passing false keeps unknown numbers, which then reach the unknown-number branch
			// below with a contact id of -1.
			recentCursor = loadRecentContacts(MAX_RECENT_CONTACTS_COUNT,
					PHONES_PROJECTION, false);
			if (recentCursor != null) {
				while (recentCursor.moveToNext()) {
					Object[] row = null;
					long contactId = recentCursor.getLong(PHONE_ID);
					String number = recentCursor.getString(PHONE_NUMBER);
					String displayName = recentCursor
							.getString(PHONE_DISPLAY_NAME);
					int starred = recentCursor.getInt(PHONE_STARRED);
					// Normalization falls back to the raw number when parsing fails or gives an
					// empty result. The same normalized value is then used for the exclusion check
					// and the stored row.
					ParsedNumber parsedNumber = ParsedNumber.parse(number);

					if (parsedNumber != null
							&& !TextUtils.isEmpty(parsedNumber.getNormalizedNumber(false, true))) {
						number = parsedNumber.getNormalizedNumber(false, true);
					}
					if (mRequest.isRequestingPhone()
							&& ContactsUtils.isUnknownNumber(number)) {
						continue;
					}

					if (mExcludedNumbers.contains(number)) {
						continue;
					}
					// Contact requests keep one row per contact, so a contact reached through
					// several numbers appears only once, under its most recent number.
					if (mRequest.isRequestingContact()) {
						if(mRecentContactIds.contains(contactId)){
							continue;
						}
						mRecentContactIds.add(contactId);
					}

					// A positive id came from a PhoneLookup match; an unmatched number carries -1
					// and is kept only for multi-phone requests that include unknown numbers, with
					// _id 0 and photo id -1.
					if (contactId > 0) {
						if (shouldHideContact(contactId)) {
							continue;
						}
						// This yields null when the contact has no phone row that matches, and the
						// entry is then dropped.
						row = getContactDataRow(contactId, number, displayName);
					} else if (mRequest.isRequestingMultiPhones()
							&& mRequest.includesUnknownNumbers()) {
						row = new Object[] { 0,
								number, displayName, starred,
								-1, contactId };
					}
					if (row != null) {
						ret.addRow(row);
					}
				}
			}
		} finally {
			if (recentCursor != null) {
				recentCursor.close();
			}
		}
		return ret;
	}

	private Object[] getContactDataRow(long contactId, String number,
			String displayName) {
		Object[] result = null;
		Uri uri = Uri.withAppendedPath(ContentUris.withAppendedId(
				Contacts.CONTENT_URI, contactId),
				Contacts.Data.CONTENT_DIRECTORY);
		// The number is inlined as an escaped SQL literal because only the mimetype goes through a
		// selection argument.
		String escapedNumber = DatabaseUtils.sqlEscapeString(number);
		String where = "mimetype=? AND " + "PHONE_NUMBERS_EQUAL("
				+ Contacts.Data.DATA1 + "," + escapedNumber + ",0)";
		Cursor cursor = getContext().getContentResolver().query(
				uri,
				new String[] { Phone._ID, Phone.PHOTO_ID,
						Phone.STARRED }, where,
				new String[] { CommonDataKinds.Phone.CONTENT_ITEM_TYPE }, null);
		try {
			if (cursor == null || !cursor.moveToFirst()) {
				return result;
			}
			long id = cursor.getLong(0);
			long photoId = cursor.getLong(1);
			int starred = cursor.getInt(2);
			result = new Object[PHONE_CONTACT_ID + 1];
			// Contact requests identify the row by contact id; phone requests use the data row id
			// returned by the query.
			result[PHONE_ID] = mRequest.isRequestingContact() ? contactId : id;
			result[PHONE_NUMBER] = number;
			result[PHONE_DISPLAY_NAME] = displayName;
			result[PHONE_STARRED] = starred;
			result[PHONE_PHOTO_ID] = photoId;
			result[PHONE_CONTACT_ID] = contactId;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * Reads the contact id of every group-membership row for mPickerGroupId; a null cursor gives
	 * an empty set.
	 */
	private Set<Long> loadPickerGroupContactIds() {
		Set<Long> ids = new HashSet<Long>();
		Cursor cursor = getContext().getContentResolver().query(
				ContactsContract.Data.CONTENT_URI,
				new String[] { ContactsContract.Data.CONTACT_ID },
				ContactsContract.Data.MIMETYPE + "=? AND "
						+ CommonDataKinds.GroupMembership.GROUP_ROW_ID + "=?",
				new String[] { CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE,
						String.valueOf(mPickerGroupId) }, null);
		try {
			while (cursor != null && cursor.moveToNext()) {
				ids.add(cursor.getLong(0));
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return ids;
	}

	/**
	 * Hiding applies only to contact requests, and the first matching rule wins: group membership,
	 * then already starred when adding to favorites, then the target contact itself when the
	 * action code is 160.
	 */
	private boolean shouldHideContact(long contactId) {
		boolean shouldHide = false;
		if (mRequest.isRequestingContact()) {
			if (mPickerGroupId != -1) {
				shouldHide = mPickerGroupContactIds.contains(contactId);
			} else if (mIsAddingToFavorites) {
				boolean favorites = false;
				Uri uri = Uri.withAppendedPath(Contacts.CONTENT_URI,
						String.valueOf(contactId));
				Cursor cursor = getContext().getContentResolver().query(uri,
						new String[] { ContactsContract.Contacts.STARRED },
						null, null, null);
				try {
					if (cursor != null && cursor.moveToFirst()) {
						if (!cursor.isNull(0)) {
							// Only a stored value of exactly 1 counts as starred; null or a
							// missing contact leaves the contact shown.
							favorites = cursor
									.getInt(0) == 1
									? true
									: false;
						}
					}
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
				shouldHide = favorites;
			} else if (160 == mRequest
					.getActionCode()) {
				shouldHide = mTargetContactId == contactId ? true : false;
			}
		}
		return shouldHide;
	}

	/**
	 * exceptCall set to true drops numbers that match no contact. The result's columns follow
	 * projection, filled by name in insertRecentRecipientRows.
	 */
	private Cursor loadRecentContacts(int limit, String[] projection,
			boolean exceptCall) {
		String[] callProjection = new String[] {
				android.provider.CallLog.Calls.NUMBER,
				android.provider.CallLog.Calls.DATE };
		final String[] smsProjection = new String[] { TextBasedSmsColumns.ADDRESS,
				TextBasedSmsColumns.DATE };

		MatrixCursor ret = new MatrixCursor(projection);
		// With limit 50 this gives "date DESC LIMIT 50" for both queries, so each source supplies
		// at most 50 rows. Integer.MAX_VALUE leaves the limit out.
		final String SORT_ORDER = android.provider.CallLog.Calls.DATE
				+ " DESC"
				+ ((Integer.MAX_VALUE == limit) ? "" : (" LIMIT " + limit));

		Cursor callCursor = null;
		Cursor smscursor = null;

		try {
			callCursor = getContext().getContentResolver().query(
					android.provider.CallLog.Calls.CONTENT_URI, callProjection,
					null, null, SORT_ORDER);
			// Null results become empty cursors so the merge loops below need no null checks.
			if (callCursor == null) {
				callCursor = new MatrixCursor(callProjection);
			}
			smscursor = getContext().getContentResolver().query(SmsProviderContract.CONTENT_URI, smsProjection,
					null, null, SORT_ORDER);
			if (smscursor == null) {
				smscursor = new MatrixCursor(smsProjection);
			}

			// merge call log and sms entries, newest first
			callCursor.moveToPosition(-1);
			smscursor.moveToPosition(-1);
			String lastcalladdress = null;
			String lastsmsaddress = null;
			long lastcalltime = 0;
			long lastsmstime = 0;
			if (callCursor.moveToNext()) {
				lastcalladdress = callCursor.getString(0);
				lastcalltime = callCursor.getLong(1);
			}
			if (smscursor.moveToNext()) {
				lastsmsaddress = smscursor.getString(0);
				lastsmstime = smscursor.getLong(1);
			}
			HashSet<String> uniquePhoneNumber = new HashSet<String>();
			// Each source's current row is held in the last* variables. Only the source whose row
			// was inserted advances, and a source that runs out leaves its cursor after the last
			// row, which ends this loop.
			while (!callCursor.isAfterLast() && !smscursor.isAfterLast()
					&& ret.getCount() < limit) {
				// Equal timestamps go to the SMS entry. For example, a call at 200 and an SMS at
				// 150 insert the call first; the next call at 150 then loses to the SMS.
				if (lastcalltime > lastsmstime) {
					insertRecentRecipientRows(exceptCall, ret,
							uniquePhoneNumber, lastcalladdress, lastcalltime,
							projection);
					if (callCursor.moveToNext()) {
						lastcalladdress = callCursor.getString(0);
						lastcalltime = callCursor.getLong(1);
					}
				} else {
					insertRecentRecipientRows(exceptCall, ret,
							uniquePhoneNumber, lastsmsaddress, lastsmstime,
							projection);
					if (smscursor.moveToNext()) {
						lastsmsaddress = smscursor.getString(0);
						lastsmstime = smscursor.getLong(1);
					}
				}
			}

			// Only one of these two tail loops can run, and it drains whichever source is left
			// until the limit is reached.
			while (!callCursor.isAfterLast() && ret.getCount() < limit) {
				insertRecentRecipientRows(exceptCall, ret, uniquePhoneNumber,
						lastcalladdress, lastcalltime, projection);
				if (callCursor.moveToNext()) {
					lastcalladdress = callCursor.getString(0);
					lastcalltime = callCursor.getLong(1);
				}
			}

			while (!smscursor.isAfterLast() && ret.getCount() < limit) {
				insertRecentRecipientRows(exceptCall, ret, uniquePhoneNumber,
						lastsmsaddress, lastsmstime, projection);
				if (smscursor.moveToNext()) {
					lastsmsaddress = smscursor.getString(0);
					lastsmstime = smscursor.getLong(1);
				}
			}
		} finally {
			if (callCursor != null && !callCursor.isClosed())
				callCursor.close();
			if (smscursor != null && !smscursor.isClosed())
				smscursor.close();
		}
		return ret;
	}

	private void insertRecentRecipientRows(boolean exceptCall,
			MatrixCursor matrixCursor, HashSet<String> uniquePhoneNumber,
			String number, long time, String[] projection) {
		// Empty addresses are skipped without being recorded as seen.
		if (TextUtils.isEmpty(number)) {
			return;
		}
		if (!TextUtils.isEmpty(number)) {
			for (String item : RECENT_NUMBER_FILTER) {
				if (number.startsWith(item)) {
					// skip numbers with a filtered prefix
					return;
				}
			}
		}
		ParsedNumber parsedNumber = ParsedNumber.parse(number);
		// Deduplication is keyed by normalized number, so two entries for the same number in
		// different formats produce one row, the newer one since rows arrive newest first.
		String phoneNumber = parsedNumber.getNormalizedNumber(false, true);
		if (uniquePhoneNumber.contains(phoneNumber)) {
			return;
		}
		uniquePhoneNumber.add(phoneNumber);

		// A projection of just "number" gets the raw number with no contact lookup, unless
		// exceptCall is set.
		if ((projection.length == 1) && projection[0].equals("number")
				&& !exceptCall) {
			matrixCursor.addRow(new Object[] { number });
			return;
		}
		// Only the first PhoneLookup match is used, giving a contact id and display name.
		Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI,
				Uri.encode(number));
		Cursor cursor = null;
		try {
			cursor = getContext().getContentResolver().query(
					uri,
					new String[] { PhoneLookup._ID, PhoneLookup.DISPLAY_NAME },
					null, null, null);
			if (cursor != null && cursor.getCount() != 0) {
				cursor.moveToFirst();
				Object[] row = new Object[projection.length];
				// Columns are filled by name; any column not named here, such as starred from
				// PHONES_PROJECTION, is left null.
				for (int i = 0; i < projection.length; i++) {
					if (projection[i].equals("_id")) {
						row[i] = cursor.getLong(0);
					} else if (projection[i].equals("display_name")) {
						row[i] = cursor.getString(1);
					} else if (projection[i].equals("number")) {
						row[i] = number;
					} else if (projection[i].equals("last_time_contacted")) {
						row[i] = time;
					} else {
						row[i] = null;
					}
				}
				matrixCursor.addRow(row);
			} else {
				// With exceptCall set, unmatched numbers add no row, but they stay in the seen
				// set.
				if (exceptCall) {
					return;
				}
				String extraPhoneNumber = parsedNumber.getExtraNumber();
				String photoBelongTo = TextUtils.isEmpty(extraPhoneNumber) ? number : extraPhoneNumber;
				Object[] row = new Object[projection.length];
				// An unmatched number gets _id -1 and an empty name, which loadInBackground treats
				// as an unknown number.
				for (int i = 0; i < projection.length; i++) {
					if (projection[i].equals("_id")) {
						row[i] = -1;
					} else if (projection[i].equals("display_name")) {
						row[i] = "";
					} else if (projection[i].equals("number")) {
						row[i] = number;
					} else if (projection[i].equals("last_time_contacted")) {
						row[i] = null;
					} else {
						row[i] = null;
					}
				}
				matrixCursor.addRow(row);
			}

		} finally {
			if (cursor != null && !cursor.isClosed())
				cursor.close();
		}
	}

}
