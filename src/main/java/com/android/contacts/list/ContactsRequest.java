package com.android.contacts.list;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * What a picker was asked for: the action code and the options that go with it. It travels to the
 * picker's fragments in their arguments.
 */
public class ContactsRequest implements Parcelable {
    public static final int ACTION_PICK_CONTACT = 60;
    public static final int ACTION_PICK_OR_CREATE_CONTACT = 70;
    public static final int ACTION_INSERT_OR_EDIT_CONTACT = 80;
    public static final int ACTION_PICK_PHONE = 90;
    public static final int ACTION_CREATE_SHORTCUT_CONTACT = 110;
    public static final int ACTION_CREATE_SHORTCUT_CALL = 120;
    public static final int ACTION_CREATE_SHORTCUT_SMS = 130;
    public static final int ACTION_PICK_SINGLE_CONTACT = 150;
    public static final int ACTION_PICK_JOIN = 160;
    public static final int ACTION_PICK_MULTIPLE_PHONES = 170;

    private int mActionCode;
    private boolean mIncludeUnknownNumbers;
    private boolean mLegacyCompatibilityMode;
    private String mQueryString;

    public int getActionCode() {
        return mActionCode;
    }

    public void setActionCode(int actionCode) {
        mActionCode = actionCode;
    }

    public boolean includesUnknownNumbers() {
        return mIncludeUnknownNumbers;
    }

    public void setIncludeUnknownNumbers(boolean flag) {
        mIncludeUnknownNumbers = flag;
    }

    public boolean isLegacyCompatibilityMode() {
        return mLegacyCompatibilityMode;
    }

    public void setLegacyCompatibilityMode(boolean flag) {
        mLegacyCompatibilityMode = flag;
    }

    public String getQueryString() {
        return mQueryString;
    }

    public void setQueryString(String query) {
        mQueryString = query;
    }

    public boolean isSearchMode() {
        return !TextUtils.isEmpty(mQueryString);
    }

    public boolean isRequestingMultiPhones() {
        return mActionCode == ACTION_PICK_MULTIPLE_PHONES;
    }

    public boolean isRequestingMulti() {
        return isRequestingMultiPhones();
    }

    public boolean isRequestingSinglePhone() {
        return mActionCode == ACTION_PICK_PHONE || mActionCode == ACTION_CREATE_SHORTCUT_CALL
                || mActionCode == ACTION_CREATE_SHORTCUT_SMS;
    }

    public boolean isRequestingPhone() {
        return isRequestingSinglePhone() || isRequestingMultiPhones();
    }

    public boolean isRequestingSingleContact() {
        return mActionCode == ACTION_PICK_CONTACT || mActionCode == ACTION_PICK_OR_CREATE_CONTACT
                || mActionCode == ACTION_INSERT_OR_EDIT_CONTACT || mActionCode == ACTION_CREATE_SHORTCUT_CONTACT
                || mActionCode == ACTION_PICK_SINGLE_CONTACT || mActionCode == ACTION_PICK_JOIN;
    }

    public boolean isRequestingContact() {
        return isRequestingSingleContact();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mActionCode);
        dest.writeInt(mIncludeUnknownNumbers ? 1 : 0);
        dest.writeInt(mLegacyCompatibilityMode ? 1 : 0);
        dest.writeString(mQueryString);
    }

    public static final Creator<ContactsRequest> CREATOR = new Creator<ContactsRequest>() {
        public ContactsRequest createFromParcel(Parcel in) {
            ContactsRequest request = new ContactsRequest();
            request.mActionCode = in.readInt();
            request.mIncludeUnknownNumbers = in.readInt() != 0;
            request.mLegacyCompatibilityMode = in.readInt() != 0;
            request.mQueryString = in.readString();
            return request;
        }

        public ContactsRequest[] newArray(int size) {
            return new ContactsRequest[size];
        }
    };
}
