/*
 * Caches display density values read from the default display of the application's window service,
 * and detaches an activity's AudioManager from its context by reflection. Each getter computes its
 * value on first call and reuses it, with 0 as the not-yet-read marker. Both getters need
 * CommonUtils initialized before first use.
 */
package com.xiaomi.common.library.util;

import android.app.Activity;
import android.graphics.Rect;
import android.media.AudioManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import java.lang.reflect.Field;

public class DisplayUtils {
    private static int densityDpi;
    private static float density;
    static final String TAG;
    static int statusBarHeight;
    static int navigationBarHeight;
    private static int screenWidth;
    private static int screenHeight;
    private static Rect rect;

    static {
        TAG = DisplayUtils.class.getSimpleName();
        DisplayUtils.statusBarHeight = -1;
        DisplayUtils.navigationBarHeight = -1;
        DisplayUtils.density = 0f;
        DisplayUtils.densityDpi = 0;
        DisplayUtils.screenWidth = 0;
        DisplayUtils.screenHeight = 0;
        DisplayUtils.rect = new Rect();
    }

    public DisplayUtils() {
        super();
    }

    public static void destroyAudioManager(Activity act) {
        try {
            Field field = ClassLoader.getSystemClassLoader().loadClass("android.media.AudioManager")
                    .getDeclaredField("mContext");
            field.setAccessible(true);
            // Setting the private mContext field of the activity's AudioManager to null drops its
            // reference to that activity; any reflection failure is only logged at info level.
            field.set(((AudioManager)act.getSystemService("audio")), null);
        }
        catch(Exception e) {
            Log.i(DisplayUtils.TAG, "destroyAM", e);
        }
    }

    public static float getDensity() {
        // A display reporting zero density would be re-read on every call, since zero is the unset
        // marker.
        if(DisplayUtils.density == 0f) {
            DisplayMetrics dm = new DisplayMetrics();
            ((WindowManager)CommonUtils.getApplicationContext().getSystemService("window")).
                    getDefaultDisplay().getMetrics(dm);
            DisplayUtils.density = dm.density;
        }

        return DisplayUtils.density;
    }

    public static int getDensityDpi() {
        // Same lazy read as getDensity, with 0 again meaning not yet read.
        if(DisplayUtils.densityDpi == 0) {
            DisplayMetrics dm = new DisplayMetrics();
            ((WindowManager)CommonUtils.getApplicationContext().getSystemService("window")).
                    getDefaultDisplay().getMetrics(dm);
            DisplayUtils.densityDpi = dm.densityDpi;
        }

        return DisplayUtils.densityDpi;
    }
}
