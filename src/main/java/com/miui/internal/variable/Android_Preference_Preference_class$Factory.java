package com.miui.internal.variable;

public class Android_Preference_Preference_class$Factory extends AbsClassFactory {
    private final Android_Preference_Preference_class object;

    Android_Preference_Preference_class$Factory() {
        addFactory(AbsClassFactory$VariableClass.Android_Preference_Preference_class, this);
        this.object = (Android_Preference_Preference_class) create("Android_Preference_Preference_class");
    }

    public static Android_Preference_Preference_class$Factory getInstance() {
        return Holder.INSTANCE;
    }

    @Override
    public Android_Preference_Preference_class get() {
        return object;
    }

    private static class Holder {
        static final Android_Preference_Preference_class$Factory INSTANCE = new Android_Preference_Preference_class$Factory();
    }
}
