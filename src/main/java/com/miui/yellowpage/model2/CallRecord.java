/*
 * Holds one call-log entry as values set once by the constructor, exposing its date, duration and
 * number, and tells the call's direction by comparing the stored type against the platform CallLog
 * constants.
 */
package com.miui.yellowpage.model2;

import android.provider.CallLog.Calls;

public class CallRecord {

	private long mId;
	private long mDate;
	private long mDuration;
	private String mNumber;
	private int mType;
	private String cachedName;
	private int cachedNumberType;
	private Region region;
	private String geocodedLocation;

	public CallRecord(long id, long date, long duration, String number,
			int type, String cachedName, int cachedNumberType, Region region,
			String geocodedLocation) {
		super();
		mId = id;
		mDate = date;
		mDuration = duration;
		mNumber = number;
		mType = type;
		this.cachedName = cachedName;
		this.cachedNumberType = cachedNumberType;
		this.region = region;
		this.geocodedLocation = geocodedLocation;
	}

	public long getDate() {
		return mDate;
	}

	public long getDuration() {
		return mDuration;
	}

	public String getNumber() {
		return mNumber;
	}

	/**
     * @return True if the call was an incoming call.
     */
	public boolean isIncoming() {
		// Any other type, such as a missed call, makes both isIncoming and isOutgoing return
		// false.
		return mType == Calls.INCOMING_TYPE;
	}
  /**
     * @return True if the call was an outgoing (dialed) call.
     */
	public boolean isOutgoing() {
		return mType == Calls.OUTGOING_TYPE;
	}
}
