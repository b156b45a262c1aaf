/*
 * Mutable per-key tallies filled by ConclusionStats, where total counts every message and received
 * includes receivedFromSp.
 */
package com.xiaomi.mms.feature.conclusion;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageCounts {

	public int total = 0;
	public int sent = 0;
	public int received = 0;
	public int receivedFromSp = 0;
	
	/**
	 * Without includeSpecial, SP messages are subtracted from recv and total: received 5,
	 * receivedFromSp 2 and total 8 give recv 3 and total 6.
	 */
	public JSONObject toJson(boolean includeSpecial, boolean specialReceive) throws JSONException {
		JSONObject json = new JSONObject();
		json.put("sent", sent);
		if (includeSpecial) {
			json.put("recv", received);
			json.put("total", total);
		} else {
			json.put("recv", received - receivedFromSp);
			json.put("total", total - receivedFromSp);
		}
		
		if (specialReceive) {
			json.put("recv_from_sp", receivedFromSp);
		}
		
		return json;
	}

	@Override
	public String toString() {
		String string = "Not Valid";
		try {
			string = toJson(true, true).toString();
		} catch (JSONException e) {
		}
		return string;
	}
	
};
