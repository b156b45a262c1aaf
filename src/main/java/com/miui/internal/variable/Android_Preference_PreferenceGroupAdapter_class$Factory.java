/*
 * Keeps one PreferenceGroupAdapter proxy. Construction registers this factory under its enum key,
 * then casts and stores the result of create, which get returns.
 */
package com.miui.internal.variable;

public class Android_Preference_PreferenceGroupAdapter_class$Factory extends AbsClassFactory{
	private Android_Preference_PreferenceGroupAdapter_class object;

	/**
	 * Reached only via Holder; a failed cast here aborts Holder's initialization.
	 */
	Android_Preference_PreferenceGroupAdapter_class$Factory() {
		addFactory(AbsClassFactory$VariableClass.Android_Preference_PreferenceGroupAdapter_class, this);
		this.object = (Android_Preference_PreferenceGroupAdapter_class) create("Android_Preference_PreferenceGroupAdapter_class");
	}

	public static Android_Preference_PreferenceGroupAdapter_class$Factory getInstance() {
		return Android_Preference_PreferenceGroupAdapter_class$Factory$Holder.INSTANCE;
	}

	@Override
	public Android_Preference_PreferenceGroupAdapter_class get() {
		return object;
	}
}
