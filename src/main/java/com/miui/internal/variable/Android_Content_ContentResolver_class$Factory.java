package com.miui.internal.variable;

public class Android_Content_ContentResolver_class$Factory extends AbsClassFactory {
    private final Android_Content_ContentResolver_class object;

    Android_Content_ContentResolver_class$Factory() {
        addFactory(AbsClassFactory$VariableClass.Android_Content_ContentResolver_class, this);
        this.object = (Android_Content_ContentResolver_class) create("Android_Content_ContentResolver_class");
    }

    public static Android_Content_ContentResolver_class$Factory getInstance() {
        return Holder.INSTANCE;
    }

    @Override
    public Android_Content_ContentResolver_class get() {
        return object;
    }

    private static class Holder {
        static final Android_Content_ContentResolver_class$Factory INSTANCE = new Android_Content_ContentResolver_class$Factory();
    }
}
