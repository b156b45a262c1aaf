package com.miui.internal.variable;

import android.view.ViewGroup;

import com.miui.internal.util.ClassProxy;

import miui.reflect.ObjectExtras;

/**
 * Proxy over ViewGroup. A group tagged with children_sequence_state gives its children their
 * sequence states.
 */
public abstract class Android_View_ViewGroup_class extends ClassProxy<ViewGroup> implements IManagedClassProxy {
    private static final String SEQUENCE_STATE = "miui.view.ViewGroup.mTagChildrenSequenceState";

    public Android_View_ViewGroup_class() {
        super(ViewGroup.class);
    }

    public boolean getTagChildrenSequenceState(ViewGroup group) {
        return Boolean.TRUE.equals(ObjectExtras.getField(group, SEQUENCE_STATE));
    }

    public void setTagChildrenSequenceState(ViewGroup group, boolean state) {
        ObjectExtras.putField(group, SEQUENCE_STATE, state);
    }
}
