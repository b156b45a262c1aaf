package com.android.mms.data;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.android.mms.MmsApp;
import com.android.mms.ui.SearchFragment;
import com.android.mms.util.ContactSearchUtils;
import com.xiaomi.mms.utils.log.LogHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import mifx.miui.provider.ContactDataUris;
import mifx.miui.telephony.ParsedNumber;
import mifx.miui.util.TypedStrings;

public class ContactSearchCache {
	public static final int LOADALL_LOADED = 0;
	public static final int LOADALL_LOADING = 1;
	public static final int LOADALL_UNLOADED = 0;
	public static final char TOKEN_INTERNAL_SEPARATING_CHARCTER = '\u0002';
	public static final char TOKEN_SEPARATING_CHARCTER = '\u0001';
	private static final String[] CALLER_ID_PROJECTION;
	private static final int CONTACT_NAME_COLUMN = 1;
	private static final int PHONE_NUMBER_COLUMN = 0;

	public static Context sAppContext;
	static boolean sContactDirty = true;
	private static final ContentObserver sContactsObserver;
	public static ContentResolver sContentResolver;
    public static List<ContactSearchCache$ContactSearchItem> sContactSearchItemList = new ArrayList();

    private static AtomicInteger sLoadAllState= new AtomicInteger(0);
	private static boolean sHasBeenInit = false;

	static
	{
		String[] arrayOfString = new String[2];
		arrayOfString[0] = "data1";
		arrayOfString[1] = "display_name";
		CALLER_ID_PROJECTION = arrayOfString;


		sContactsObserver = new ContactSearchCache$1(new Handler());
		sAppContext = MmsApp.getApplication().getApplicationContext();
		sContentResolver = sAppContext.getContentResolver();
		sContentResolver.registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, sContactsObserver);

	}

	public static void loadeContactSearchCache() {
		LogHelper.info2("ContactSearchCache", "loadAllInBackground...    mLoadAllState = " + sLoadAllState.get());
		if(sHasBeenInit == false){
			LogHelper.info2("ContactSearchCache", "It is the first time to call loadeContactSearchCache");
		}
		if (sContactDirty) {
			sContactDirty = false;
			if (sLoadAllState.get() == LOADALL_LOADING) { // skip if a load is already running
				return;
			}
			Thread localThread = new ContactSearchCache$2();
			localThread.setName("ContactsSearchCacheLoader");
			localThread.setPriority(1);
			localThread.start();
		}
	}

	static void generateContactSearchCache() {
		Cursor contactCursor = null;

		if (sLoadAllState.getAndSet(LOADALL_LOADING) == LOADALL_LOADING) { // skip if a load is already running
			return;
		}
    	contactCursor = sContentResolver.query(ContactDataUris.CONTENT_URI, CALLER_ID_PROJECTION,
    			ContactsContract.CommonDataKinds.Phone.MIMETYPE + "='" + ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE + "'", null,
    			"length(" + ContactsContract.CommonDataKinds.Phone.NUMBER + ")");

    	 ArrayList<ContactSearchCache$ContactSearchItem> tmpContactSearchItemList = null;

		if (contactCursor != null) {
			try {
				tmpContactSearchItemList = new ArrayList<ContactSearchCache$ContactSearchItem>();
				contactCursor.moveToPosition(-1);
				while (contactCursor.moveToNext()) {
					String contactNumber = contactCursor.getString(PHONE_NUMBER_COLUMN);
					String displayName = contactCursor.getString(CONTACT_NAME_COLUMN);
					contactNumber = ParsedNumber.parse(contactNumber).getNormalizedNumber();
					if (TextUtils.isEmpty(contactNumber) || TextUtils.isEmpty(displayName)) {
						continue;
					}

                    ArrayList<TypedStrings> old_namePinyinList = ContactSearchUtils.getSpecialPinyinList(displayName);
                    ContactSearchCache$ContactSearchItem contactSearchItem = new ContactSearchCache$ContactSearchItem(contactNumber, old_namePinyinList);
                    tmpContactSearchItemList.add(contactSearchItem);
				}

				// Replace the cached list with the freshly loaded one
				synchronized(sContactSearchItemList) {
					sContactSearchItemList = tmpContactSearchItemList;
				}
			} finally {
				contactCursor.close();
				contactCursor = null;
			}
		}
		sLoadAllState.set(LOADALL_UNLOADED);
		sHasBeenInit = true;
	}

    public static ArrayList<TypedStrings> getNamePinyinList(char[] namePinyinListChar,
            StringBuilder displayName) {

        ArrayList<TypedStrings> namePinyinList = new ArrayList<TypedStrings>();
        String namePinyinListStr = String.valueOf(namePinyinListChar);

        for (String contactFullStr : namePinyinListStr.split(String.valueOf(TOKEN_SEPARATING_CHARCTER))) {
            String[] contactArr = contactFullStr.split(String.valueOf(TOKEN_INTERNAL_SEPARATING_CHARCTER));
            if (contactArr.length == 3) {
                TypedStrings tmp_pinyin = new TypedStrings();
                displayName.append(contactArr[0]);
                tmp_pinyin.key = contactArr[0];
                tmp_pinyin.value = contactArr[1];
                tmp_pinyin.type = Integer.parseInt(contactArr[2]);
                namePinyinList.add(tmp_pinyin);
            }
        }
        return namePinyinList;
    }

	public static boolean getMatchedContactList(String input, ContactList matchedList,
			ArrayList<SearchFragment.NameMatchInfo> trimmedPinyinList, ArrayList<String> tmpOldNamePinyinList) {
		sHasBeenInit = false;
        ArrayList<TypedStrings> old_inputPinyinList = ContactSearchUtils.getSpecialPinyinList(input);

		synchronized(sContactSearchItemList) {

			for (ContactSearchCache$ContactSearchItem contactSearchItem : sContactSearchItemList) {
	            ArrayList<TypedStrings> old_namePinyinList;
	            old_namePinyinList = null;
	            boolean mayMatchable = false;

	            String number = String.valueOf(contactSearchItem.numberCharArr);
                StringBuilder displayNameBuilder = new StringBuilder(32);
                old_namePinyinList = getNamePinyinList(contactSearchItem.namePinyinListCharArr, displayNameBuilder);
                String displayName = displayNameBuilder.toString();

	            if (displayName.toLowerCase().indexOf(input.toLowerCase()) != -1
				|| number.toLowerCase().indexOf(input.toLowerCase()) != -1) {
					trimmedPinyinList.add(null);
					mayMatchable = true;
				} else {


					 {
                        ArrayList<ContactSearchUtils.MatchToken> matchTokenList = new ArrayList<ContactSearchUtils.MatchToken>();
                        if (ContactSearchUtils.isInputAndNameMatch(old_inputPinyinList, 0, old_namePinyinList, 0, matchTokenList)) {
                            SearchFragment.NameMatchInfo nameMatchInfo = new SearchFragment.NameMatchInfo();
                            nameMatchInfo.matchTokenList = matchTokenList;
                            nameMatchInfo.namePinyinList = old_namePinyinList;
                            trimmedPinyinList.add(nameMatchInfo);
							mayMatchable = true;
						}
					}
				}

				if (mayMatchable) {
					Contact contact = Contact.getTmpContact(number, displayName, 0L, 0L);
					matchedList.add(contact);
					tmpOldNamePinyinList.add(displayName);
				}

			}
		}
		return true;
	}
}
