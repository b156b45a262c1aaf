package com.miui.internal.variable;

import android.widget.ListView;

import com.miui.internal.util.ClassProxy;

/**
 * Proxy over ListView; versions that need no hook use it as it is.
 */
public class Android_Widget_ListView_class extends ClassProxy<ListView> implements IManagedClassProxy {
    public Android_Widget_ListView_class() {
        super(ListView.class);
    }

    @Override
    public void buildProxy() {
    }

    @Override
    protected void handle() {
    }
}
