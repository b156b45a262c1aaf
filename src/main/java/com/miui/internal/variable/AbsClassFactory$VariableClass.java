package com.miui.internal.variable;

/**
 * The framework classes that have a variable class, each made by its own factory.
 */
public enum AbsClassFactory$VariableClass {
    Android_App_Activity_class,
    Android_App_Fragment_class,
    Android_App_FragmentManager_class,
    Android_Content_ContentResolver_class,
    Android_Content_Res_Resources_class,
    Android_Graphics_Drawable_AnimatedRotateDrawable_class,
    Android_Graphics_Drawable_Drawable_class,
    Android_Graphics_Drawable_StateListDrawable_class,
    Android_Internal_PhoneWindow_class,
    Android_Internal_View_Menu_MenuDialogHelper_class,
    Android_Internal_Widget_ActionBarView_class,
    Android_Preference_CheckBoxPreference_class,
    Android_Preference_PreferenceGroupAdapter_class,
    Android_Preference_PreferenceScreen_class,
    Android_Preference_Preference_class,
    Android_View_ViewGroup_class,
    Android_View_View_class,
    Android_Widget_AbsListView_MultiChoiceModeWrapper_class,
    Android_Widget_ListView_class
}
