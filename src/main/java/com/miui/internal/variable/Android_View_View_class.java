package com.miui.internal.variable;

import android.view.View;

import com.miui.internal.util.ClassProxy;

import miui.reflect.ObjectExtras;

/**
 * Proxy over View. Each view carries a horizontal and a vertical sequence state (a state attr
 * such as state_first_h, or 0), added to its drawable state.
 */
public abstract class Android_View_View_class extends ClassProxy<View> implements IManagedClassProxy {
    private static final String HORIZONTAL_STATE = "miui.view.View.mHorizontalState";
    private static final String VERTICAL_STATE = "miui.view.View.mVerticalState";

    public Android_View_View_class() {
        super(View.class);
    }

    public abstract void relayout(View view);

    public abstract void setScrollXDirectly(View view, int scrollX);

    public abstract void setScrollYDirectly(View view, int scrollY);

    public abstract void setLeftDirectly(View view, int left);

    public abstract void setRightDirectly(View view, int right);

    public int getHorizontalState(View view) {
        return getState(view, HORIZONTAL_STATE);
    }

    public void setHorizontalState(View view, int state) {
        ObjectExtras.putField(view, HORIZONTAL_STATE, state);
    }

    public int getVerticalState(View view) {
        return getState(view, VERTICAL_STATE);
    }

    public void setVerticalState(View view, int state) {
        ObjectExtras.putField(view, VERTICAL_STATE, state);
    }

    private static int getState(View view, String name) {
        Object state = ObjectExtras.getField(view, name);
        return state == null ? 0 : (Integer) state;
    }

    /**
     * The view's states followed by its sequence states, then extraSpace free slots.
     */
    public int[] onCreateDrawableState(View view, int[] states, int extraSpace) {
        int[] result = new int[states.length + 2 + extraSpace];
        System.arraycopy(states, 0, result, 0, states.length);
        int next = states.length;
        for (int state : new int[] {getHorizontalState(view), getVerticalState(view)}) {
            if (state != 0) {
                result[next++] = state;
            }
        }
        return result;
    }
}
