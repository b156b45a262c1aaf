/*
 * Wraps Android 4.4 SMS-app APIs: checking the API level, finding whether a package is the default
 * SMS app through reflection on Telephony.Sms, asking the system to change the default app, and
 * disabling a component.
 */
package com.xiaomi.mms.kitkat;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.xiaomi.mms.utils.log.LogHelper;

import java.lang.reflect.InvocationTargetException;

import mifx.miui.msim.util.ReflectUtils;

public class KitKatCompat {

    public static boolean isDefaultSmsApp(Context context, String smsPackageName) {

        // A null or empty name can never match, so it returns false before any reflection is
        // attempted.
        if (TextUtils.isEmpty(smsPackageName)) {
            return false;
        }

        String defaultSmsPackageName = null;

        // Telephony.Sms.getDefaultSmsPackage is looked up by reflection; any failure counts as "not default"
        try {
            defaultSmsPackageName = (String) ReflectUtils.invokeStaticMethod("android.provider.Telephony$Sms", "getDefaultSmsPackage", new Object[]{context},
                    new Class[]{Context.class});
        } catch (IllegalArgumentException e) {
            LogHelper.e("KitKatMmsSmsCompatibleUtils", "IllegalArgumentException : " + e.toString());
            defaultSmsPackageName = null;
        } catch (NoSuchMethodException e) {
            LogHelper.e("KitKatMmsSmsCompatibleUtils", "NoSuchMethodException : " + e.toString());
            defaultSmsPackageName = null;
        } catch (InvocationTargetException e) {
            LogHelper.e("KitKatMmsSmsCompatibleUtils", "InvocationTargetException : " + e.toString());
            defaultSmsPackageName = null;
        } catch (IllegalAccessException e) {
            LogHelper.e("KitKatMmsSmsCompatibleUtils", "IllegalAccessException : " + e.toString());
            defaultSmsPackageName = null;
        } catch (ClassNotFoundException e) {
            LogHelper.e("KitKatMmsSmsCompatibleUtils", "ClassNotFoundException : " + e.toString());
            defaultSmsPackageName = null;
        }

        // Matching ignores case, e.g. "com.example.sms" matches "COM.EXAMPLE.SMS"; a null from the
        // lookup, or from any of the caught failures above, yields false.
        if ((defaultSmsPackageName != null) && (smsPackageName.equalsIgnoreCase(defaultSmsPackageName))) {
            return true;
        }

        return false;
    }

    public static boolean isKitKatOrLater() {
        // API level 19 is Android 4.4 (KitKat).
        return Build.VERSION.SDK_INT >= 19;
    }

    public static void setDefaultSmsApp(Context context, String packageName) {
        // Starting this action lets the system ask the user to make packageName the default SMS
        // app.
        Intent intent = new Intent("android.provider.Telephony.ACTION_CHANGE_DEFAULT");
        intent.putExtra("package", packageName);
        context.startActivity(intent);
    }

    public static void disableComponent(Context context, ComponentName componentName){
        PackageManager manager = context.getPackageManager();
        // DONT_KILL_APP keeps the owning app running while its component is disabled.
        manager.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
    }
}
