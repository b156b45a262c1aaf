/*
 * Orders entries ascending by one MessageCounts measure chosen by the type code, with ties broken
 * by key so the order is repeatable; callers read the largest entries from the end. Unknown types
 * compare by key alone.
 */
package com.xiaomi.mms.feature.conclusion;

import java.util.Comparator;
import java.util.Map.Entry;

public class EntryComparator implements Comparator<Entry<String, MessageCounts>> {
	
	private int mType = 0;
	
	public EntryComparator(int type) {
		mType = type;
	}

	@Override
	public int compare(Entry<String, MessageCounts> lhs, Entry<String, MessageCounts> rhs) {
		int result = 0;
		// 0: total, 1: total without SP, 4: sent, 8: received, 9: received from SP, 10: received from friends
		switch (mType) {
			case 0:
				result = lhs.getValue().total - rhs.getValue().total;
				break;
			case 1:
				// Type 1 measures total minus SP messages; for example, total 10 with 4 from SP
				// ranks as 6.
				result = (lhs.getValue().total - lhs.getValue().receivedFromSp) -
						(rhs.getValue().total - rhs.getValue().receivedFromSp);
				break;
			case 8:
				result = lhs.getValue().received - rhs.getValue().received;
				break;
			case 4:
				result = lhs.getValue().sent - rhs.getValue().sent;
				break;
			case 9:
				result = lhs.getValue().receivedFromSp - rhs.getValue().receivedFromSp;
				break;
			case 10:
				result = (lhs.getValue().received - lhs.getValue().receivedFromSp) -
						(rhs.getValue().received - rhs.getValue().receivedFromSp);
				break;
			default:
				break;
		}
		if (result == 0) {
			result = lhs.getKey().compareTo(rhs.getKey());
		}
		return result;
	}
	
}
