/*
 * Abstract classifier that tallies messages per key into MessageCounts. accept runs the inherited
 * classify, and for result codes that pass isCountedCode it asks the subclass for a key via
 * extractKey and adds to that key's counts. A row whose key extraction throws is skipped and
 * reported as unmatched. The shared countsByKey map is then read back sorted, filtered or
 * serialized, so reads should follow the scan that fills it.
 */
package com.xiaomi.mms.feature.conclusion;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ConclusionStats extends ClassifyRule {
	
	private static final String TAG = ConclusionStats.class.getSimpleName();

	public ConclusionStats() {
		super();
	}
	
	public ConclusionStats(String mobile_sp) {
		super(mobile_sp);
	}
	
	protected abstract String extractKey(SmsRow row) throws Exception;
	
	@Override 
	public boolean accept(SmsRow row) {
		boolean matched = false;
		int result = super.classify(row);
		if (isCountedCode(result)) {
			try {
				String key = extractKey(row);
				countMessage(key, result);
				matched = true;
			} catch (Exception e) {
				// rows without a usable key are skipped
			}
		}
		return matched;
	}
	
	/**
	 * Creates the entry the first time a key is seen. Code 2 falls through into 1, so an SP
	 * message raises both receivedFromSp and received; code 3 raises sent; every code, including
	 * unknown ones, raises total. Example: codes 2, 1, 3 for one key give total 3, received 2,
	 * receivedFromSp 1, sent 1.
	 */
	protected void countMessage(String key, int result) {
		MessageCounts counts = countsByKey.get(key);
		if (counts == null) {
			counts = new MessageCounts();
			countsByKey.put(key, counts);
		}
		
		switch (result) {
			case 2:
				// SP messages also count as received
				++counts.receivedFromSp;
			case 1:
				++counts.received;
				break;
			case 3:
				++counts.sent;
			default:
				break;
		}
		
		++counts.total;
	}
	
	public int getContactCount() {
		return countsByKey.size();
	}
	
	/**
	 * Keyed by whatever extractKey returns, so its size is the contact count; getCounts returns
	 * this field itself and getEntries returns its entry set view.
	 */
	protected final Map<String, MessageCounts> countsByKey = new HashMap<String, MessageCounts>();
	
	public final Map<String, MessageCounts> getCounts() {
		return countsByKey;
	}

	public Set<Entry<String, MessageCounts>> getEntries() {
		return countsByKey.entrySet();
	}
	
	public ArrayList<Entry<String, MessageCounts>> getSortedEntries(int type) {
		ArrayList<Entry<String, MessageCounts>> entries = 
				new ArrayList<Entry<String, MessageCounts>>(countsByKey.entrySet());
		Collections.sort(entries, new EntryComparator(type));
		return entries;
	}
	
	/**
	 * Sorts ascending with EntryComparator, then walks backwards so removals don't shift unvisited
	 * indexes, dropping entries that add nothing under the given type; an unknown type empties the
	 * list.
	 */
	public ArrayList<Entry<String, MessageCounts>> getFilteredEntries(int type) {
		ArrayList<Entry<String, MessageCounts>> entries = 
				new ArrayList<Entry<String, MessageCounts>>(countsByKey.entrySet());
		Collections.sort(entries, new EntryComparator(type));

		for (int i = entries.size() - 1; i >= 0; --i) {
			MessageCounts counts = entries.get(i).getValue();
			
			boolean shouldRemove = false;
			
			// drop entries whose value for the sort type is empty
			switch (type) {
				case 0:
					shouldRemove = counts.total == 0;
					break;
				case 1:
					shouldRemove = counts.total == counts.receivedFromSp;
					break;
				case 8:
					shouldRemove = counts.received == 0;
					break;
				case 4:
					shouldRemove = counts.sent == 0;
					break;
				case 9:
					shouldRemove = counts.receivedFromSp == 0;
					break;
				case 10:
					shouldRemove = counts.received == counts.receivedFromSp;
					break;
				default:
					shouldRemove = true;
					break;
			}
			
			if (shouldRemove) {
				entries.remove(i);
			}
		}
		
		return entries;
	}
	
	/**
	 * Reaches the parent's toJson, since this class overrides toJson with the per-key map.
	 */
	public JSONObject toJsonSummary(boolean includeSpecial, boolean specialRecv) throws JSONException {
		return super.toJson(includeSpecial, specialRecv);
	}
	
	@Override
	public JSONObject toJson(boolean includeSpecial, boolean specialRecv) throws JSONException {
		JSONObject json = new JSONObject();
		
		for (Entry<String, MessageCounts> entry : getEntries()) {
			json.put(entry.getKey(), entry.getValue().toJson(includeSpecial, specialRecv));
		}
		
		return json;
	}

}
