/*
 * Holds one SMS row's id, type, date and address, and tells inbox from outbox by matching the type
 * against Telephony Sms constants; any other type answers false to both.
 */
package com.miui.yellowpage.model2;

import android.provider.Telephony.Sms;

public class SmsMessage2 {

	private long mId;
    private int mType;
    private long mDate;
    private String mAddress;

    public SmsMessage2(long id, int type, long date, String address) {
        super();

        mId = id;
        mType = type;
        mDate = date;
        mAddress = address;
    }

	public long getDate() {
		return mDate;
	}

	public String getAddress() {
		return mAddress;
	}

	public boolean isInbox() {
        return mType == Sms.MESSAGE_TYPE_INBOX;
    }

    public boolean isOutbox() {
        return mType == Sms.MESSAGE_TYPE_OUTBOX;
    }
}
