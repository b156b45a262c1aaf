package com.miui.internal.variable;

public class Android_Widget_AbsListView_MultiChoiceModeWrapper_class$Factory extends AbsClassFactory {
    private final Android_Widget_AbsListView_MultiChoiceModeWrapper_class object;

    Android_Widget_AbsListView_MultiChoiceModeWrapper_class$Factory() {
        addFactory(AbsClassFactory$VariableClass.Android_Widget_AbsListView_MultiChoiceModeWrapper_class, this);
        this.object = (Android_Widget_AbsListView_MultiChoiceModeWrapper_class) create("Android_Widget_AbsListView_MultiChoiceModeWrapper_class");
    }

    public static Android_Widget_AbsListView_MultiChoiceModeWrapper_class$Factory getInstance() {
        return Holder.INSTANCE;
    }

    @Override
    public Android_Widget_AbsListView_MultiChoiceModeWrapper_class get() {
        return object;
    }

    private static class Holder {
        static final Android_Widget_AbsListView_MultiChoiceModeWrapper_class$Factory INSTANCE = new Android_Widget_AbsListView_MultiChoiceModeWrapper_class$Factory();
    }
}
