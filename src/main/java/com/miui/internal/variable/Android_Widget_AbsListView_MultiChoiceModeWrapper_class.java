package com.miui.internal.variable;

import android.widget.AbsListView;

import com.miui.internal.util.ClassProxy;
import com.xiaomi.common.library.reflect.ReflectionInvoker;

/**
 * Proxy over AbsListView's MultiChoiceModeWrapper, which hands the list's choice events on to
 * the listener it wraps.
 */
public abstract class Android_Widget_AbsListView_MultiChoiceModeWrapper_class extends ClassProxy<Object>
        implements IManagedClassProxy {
    private static final Class<?> CLASS = AbsClassFactory.classOf("android.widget.AbsListView$MultiChoiceModeWrapper");

    public Android_Widget_AbsListView_MultiChoiceModeWrapper_class() {
        super(CLASS);
    }

    protected AbsListView.MultiChoiceModeListener getWrapped(Object wrapper) {
        return (AbsListView.MultiChoiceModeListener) ReflectionInvoker.getField(wrapper, "mWrapped", CLASS);
    }
}
