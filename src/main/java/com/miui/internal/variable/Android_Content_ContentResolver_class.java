package com.miui.internal.variable;

import android.content.ContentResolver;

import com.miui.internal.util.ClassProxy;

/**
 * Proxy over ContentResolver; the version for this Android level comes from its Factory.
 */
public abstract class Android_Content_ContentResolver_class extends ClassProxy<ContentResolver> implements IManagedClassProxy {
    public Android_Content_ContentResolver_class() {
        super(ContentResolver.class);
    }
}
