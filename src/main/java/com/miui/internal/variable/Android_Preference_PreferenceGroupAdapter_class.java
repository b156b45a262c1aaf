/*
 * Abstract proxy for a platform adapter class that is resolved by name when this class loads.
 * Static setup resolves CLASS first, then finds that class's declared getItem(int) and makes it
 * accessible. The instance getItem calls that method reflectively and returns the result as a
 * Preference.
 */
package com.miui.internal.variable;

import android.preference.Preference;

import com.miui.internal.util.ClassProxy;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public abstract class Android_Preference_PreferenceGroupAdapter_class extends ClassProxy<Object> implements IManagedClassProxy{
	protected static final String TAG = "PreferenceGroupAdapter";
	protected static final String NAME = "android.preference.PreferenceGroupAdapter";
	protected static final Class<?> CLASS;
	
	static
	{
		// If the class is missing, the exception goes to VariableExceptionHandler, and CLASS is
		// set to null if onThrow returns.
		Class<?> adapterClass = null;
		try {
			adapterClass = Class.forName(NAME);
		} catch (ClassNotFoundException e) {
			VariableExceptionHandler.INSTANCE.onThrow(NAME, e);
		}
		CLASS = adapterClass;
	}
	
    protected static Method getItem;

	/**
	 * Example: position 2 is boxed to Integer 2 and passed to getItem on adapter. Any caught
	 * exception is reported, and null comes back if onThrow returns.
	 */
	protected Preference getItem(Object adapter, int position) {
		Preference preference = null;
		try {
			preference = (Preference) getItem.invoke(adapter,
					new Object[] { Integer.valueOf(position) });
		} catch (RuntimeException e) {
			VariableExceptionHandler.INSTANCE.onThrow(NAME + ".getItem", e);

		} catch (IllegalAccessException e) {
			VariableExceptionHandler.INSTANCE.onThrow(NAME + ".getItem", e);

		} catch (InvocationTargetException e) {
			VariableExceptionHandler.INSTANCE.onThrow(NAME + ".getItem", e);
			
		}
		return preference;
	}
	
	public Android_Preference_PreferenceGroupAdapter_class() {
		super(CLASS);
	}


	static {
		// Static blocks run in textual order, so CLASS is already assigned when this lookup runs.
		try {
			getItem = CLASS.getDeclaredMethod(
					"getItem", new Class[] { Integer.TYPE });
			getItem.setAccessible(true);
		} catch (NoSuchMethodException e) {
			VariableExceptionHandler.INSTANCE.onThrow(NAME + ".getItem", e);
		}
	}
}
