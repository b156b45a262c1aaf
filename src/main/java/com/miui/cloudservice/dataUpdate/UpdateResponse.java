/*
 * Parses the update server's JSON reply. result, description and code are required, and a missing
 * one throws JSONException out of the constructor. data is read only when code is 0; otherwise
 * reason is read if present. toString picks its layout by the same code test, so mData is set
 * whenever it is printed.
 */
package com.miui.cloudservice.dataUpdate;

import org.json.JSONException;
import org.json.JSONObject;

class UpdateResponse {
	final DataUpdateService mService;
	public JSONObject mData;
	public int mCode;
	public String mResult;
	public String mDescription;
	public String mReason;

	public UpdateResponse(DataUpdateService service, String response)
			throws JSONException {
		mService = service;

		JSONObject jsonObj = new JSONObject(response);
		mResult = jsonObj.getString("result");
		mDescription = jsonObj.getString("description");
		mCode = jsonObj.getInt("code");

		if (mCode == 0) {
			mData = jsonObj.getJSONObject("data");
		} else {
			if (jsonObj.has("reason")) {
				mReason = jsonObj.getString("reason");
			}
		}
	}

	@Override
	public String toString() {
		String result;
		if (mCode == 0) {
			result = "{code:" + mCode + ", result:" + mResult + ", description:" + mDescription + ", data:" + mData.toString() + "}";
		} else {
			result = "{code:" + mCode + ", result:" + mResult + ", reason:" + mReason + ", description:" + mDescription + "}"; 
		}
		return result;
	}
}
