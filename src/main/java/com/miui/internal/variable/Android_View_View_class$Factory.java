package com.miui.internal.variable;

public class Android_View_View_class$Factory extends AbsClassFactory {
    private final Android_View_View_class object;

    Android_View_View_class$Factory() {
        addFactory(AbsClassFactory$VariableClass.Android_View_View_class, this);
        this.object = (Android_View_View_class) create("Android_View_View_class");
    }

    public static Android_View_View_class$Factory getInstance() {
        return Holder.INSTANCE;
    }

    @Override
    public Android_View_View_class get() {
        return object;
    }

    private static class Holder {
        static final Android_View_View_class$Factory INSTANCE = new Android_View_View_class$Factory();
    }
}
