package com.miui.internal.variable;

public class Android_App_FragmentManager_class$Factory extends AbsClassFactory {
    private final Android_App_FragmentManager_class object;

    Android_App_FragmentManager_class$Factory() {
        addFactory(AbsClassFactory$VariableClass.Android_App_FragmentManager_class, this);
        this.object = (Android_App_FragmentManager_class) create("Android_App_FragmentManager_class");
    }

    public static Android_App_FragmentManager_class$Factory getInstance() {
        return Holder.INSTANCE;
    }

    @Override
    public Android_App_FragmentManager_class get() {
        return object;
    }

    private static class Holder {
        static final Android_App_FragmentManager_class$Factory INSTANCE = new Android_App_FragmentManager_class$Factory();
    }
}
