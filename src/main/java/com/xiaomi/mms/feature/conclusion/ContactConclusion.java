/*
 * Groups messages by contact number: each row's key is the second normalized form of its address,
 * cached per address. Both caches are static and shared by all instances, so the groups built by
 * normalizeAddress can later be read by getGroupMembers.
 */
package com.xiaomi.mms.feature.conclusion;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ContactConclusion extends ConclusionStats {
	
	public ContactConclusion() {
		super();
	}
	
	public ContactConclusion(String id) {    
		super(id);
	}

	protected static final Map<String, String> addressToKeyCache = new HashMap<String, String>(101); 
	protected static final Map<String, ArrayList<String>> keyToGroupCache = new HashMap<String, ArrayList<String>>(101);

	@Override
	protected String extractKey(SmsRow row) throws Exception {
		// Throwing here makes ConclusionStats skip the row.
		if (TextUtils.isEmpty(row.address)) {
			throw new Exception("Address is empty.");
		}

		return normalizeAddress(row.address);
	}
	
	public static String normalizeAddress(String address) {
		if (!TextUtils.isEmpty(address)) {
			String key = addressToKeyCache.get(address);
			if (key == null) {
				String[] numbers = ConclusionUtils.getNumberVariants(address);
				key = numbers[1];
				String value = numbers[0];
				addressToKeyCache.put(address, key);
				
				// A new group is registered under both forms, so either form finds the same list.
				ArrayList<String> group = keyToGroupCache.get(key);
				if (group == null) {
					group = new ArrayList<String>();
					keyToGroupCache.put(key, group);
					keyToGroupCache.put(value, group);
				}
				
				group.add(address);
				
				// Example: address a with forms v and k appends a and v, or a and k when a equals
				// v.
				group.add(value.equals(address) ? key : value);
			}

			address = key;
		}
		return address;
	}
	
	public static ArrayList<String> getGroupMembers(String key) {
		return keyToGroupCache.get(key);
	}

}
