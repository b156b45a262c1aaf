/*
 * Holds replacement services that a test can set: a content resolver, shared preferences and
 * system services keyed by name. Each setter stores its value for the matching getter, and every
 * getter returns null until its value has been set.
 */
package com.android.contacts.test;

import android.content.ContentResolver;
import android.content.SharedPreferences;

import com.google.android.collect.Maps;

import java.util.HashMap;

public class InjectedServices {
    private ContentResolver mContentResolver;
    private SharedPreferences mSharedPreferences;
    private HashMap<String, Object> mSystemServices;

    public void setContentResolver(ContentResolver resolver) {
        this.mContentResolver = resolver;
    }

    public ContentResolver getContentResolver() {
        return this.mContentResolver;
    }

    public void setSharedPreferences(SharedPreferences prefs) {
        this.mSharedPreferences = prefs;
    }

    public SharedPreferences getSharedPreferences() {
        return this.mSharedPreferences;
    }

    /**
     * The map is created on first use, and a later call with the same name replaces the earlier
     * service.
     */
    public void setSystemService(String name, Object service) {
        if (this.mSystemServices == null) {
            this.mSystemServices = Maps.newHashMap();
        }
        this.mSystemServices.put(name, service);
    }

    public Object getSystemService(String name) {
        if (this.mSystemServices != null) {
            return this.mSystemServices.get(name);
        }
        return null;
    }
}
