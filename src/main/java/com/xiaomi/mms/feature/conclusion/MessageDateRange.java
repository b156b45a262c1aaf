/*
 * Filter that tracks the earliest and latest dated rows it sees and keeps copies of them,
 * optionally ignoring special rows. It returns true for every row except skipped special ones.
 */
package com.xiaomi.mms.feature.conclusion;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageDateRange extends MessageFilter {

	public long earliestDate = 0;
	public SmsRow earliestMessage = null;
	public long latestDate = 0;
	public SmsRow latestMessage = null;
	private boolean includeSpecial = true;
	
	public MessageDateRange(boolean includeSpecial) {
		this.includeSpecial = includeSpecial;
	}

	@Override
	public boolean accept(SmsRow row) {
		if (!includeSpecial && row.isSpecial()) {
			return false;
		}
		
		// Rows dated 0 or less are ignored, and strict comparisons keep the first row seen when
		// dates tie.
		if (row.date > 0) {
			if (earliestDate <= 0 || earliestDate > row.date) {
				earliestDate = row.date;
				earliestMessage = new SmsRow(row);
			}
		}
		
		if (row.date > 0) {
			if (latestDate <= 0 || latestDate < row.date) {
				latestDate = row.date;
				latestMessage = new SmsRow(row);
			}
		}
		
		return true;
	}
	
	/**
	 * The chosen row must exist. The phone field is the normalized address with its last three
	 * characters masked.
	 */
	public JSONObject toJson(boolean getEarliest) throws JSONException {
		JSONObject json = new JSONObject();
		final SmsRow message = getEarliest ? earliestMessage : latestMessage;
		json.put("date", message.date);
		json.put("name", message.name);
		json.put("phone", ConclusionUtils.maskNumber(ConclusionUtils.getNormalizedNumber(message.address)));
		json.put("content", truncateContent(message.body));
		return json;
	}
	
	private String truncateContent(String body) {
		// Bodies over 140 characters are cut to 137 plus three dots, giving exactly 140.
		return body.length() > 140 ? body.substring(0, 137) + "..." : body;
	}

}
