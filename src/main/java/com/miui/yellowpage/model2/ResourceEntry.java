/*
 * Describes a downloadable resource by key, URL and hash, and builds lists of them from a JSON
 * object whose keys name the entries. Equality and hashing rest on the hash alone, so two entries
 * with the same hash are equal even when their keys or URLs differ.
 */
package com.miui.yellowpage.model2;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ResourceEntry {

	private String hash;
    private String url;
	private String key;

	public ResourceEntry(String hash, String url, String key) {
		super();
		this.hash = hash;
		this.url = url;
		this.key = key;
	}

	public String getHash() {
		return hash;
	}

	public String getUrl() {
		return url;
	}

	public String getKey() {
		return key;
	}

	@Override
	public boolean equals(Object o) {
		if (o != null && o instanceof ResourceEntry) {
			return TextUtils.equals(((ResourceEntry) o).hash, hash);
		}
		return false;
	}

	@Override
	public int hashCode() {
		return this.hash.hashCode();
	}

	public static List<ResourceEntry> parseList(String json) {
		// Null or empty input gives null, not an empty list.
		if (TextUtils.isEmpty(json)) {
			return null;
		}
		List<ResourceEntry> entries = new ArrayList<ResourceEntry>();
		try {
			JSONObject jsonObject = new JSONObject(json);
			// Each key maps to an object with url and hash, so {"a":{"url":"u","hash":"h"}} yields
			// one entry keyed a. A JSONException stops parsing, and the entries read so far are
			// returned.
			for (Iterator<String> iterator = jsonObject.keys();iterator.hasNext();) {
				String key = iterator.next();
				JSONObject obj = jsonObject.getJSONObject(key);
				
	            String url = obj.getString("url");
	            String hash = obj.getString("hash");
	            entries.add(new ResourceEntry(hash, url, key));
	        }
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
        return entries;
	}
}
