/*
 * Holds process-wide display measurements, the application object and its debuggable flag in
 * static fields. init stores the application, reads the debuggable flag from its ApplicationInfo,
 * then fills screen size, density, the scale matrix and the thumbnail size. Every getter just
 * returns a field, so the values read zero, null or false until init has run.
 */
package com.xiaomi.mms.app.cache;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.graphics.Matrix;
import android.util.DisplayMetrics;

import com.miui.mmslite.R;

public class DisplayConfig {

	private static Application application;
	
	/**
	 * Ratio of densityDpi to 240: a 480 dpi screen gives 2.0, which the matrix applies on both
	 * axes.
	 */
	public static float scale = 0F;
	public static float density = 0F;
	public static int screenWidth = 0;
	public static int screenHeight = 0;
	public static int thumbWidth = 0;
	public static int thumbHeight = 0;

	public static Matrix matrix;
	public static DisplayMetrics displayMetrics;
	
	private static boolean debuggable = false;
	
	public static Application getApplication(){
		return application;
	}

	/**
	 * Must run before any getter. It stores the application before calling initDisplay because
	 * initDisplay reads it back through getApplication.
	 */
	public static void init(Application application) {
		DisplayConfig.application = application;
		debuggable = (application.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
		initDisplay(getApplication().getBaseContext());
	}
	
	private static void initDisplay(Context context){
		displayMetrics = context.getResources().getDisplayMetrics();
		
		DisplayConfig.screenWidth = displayMetrics.widthPixels;
		DisplayConfig.screenHeight = displayMetrics.heightPixels;
		DisplayConfig.scale = displayMetrics.densityDpi / 240F;
		DisplayConfig.density = displayMetrics.density;
		matrix = new Matrix();
		matrix.setScale(DisplayConfig.scale, DisplayConfig.scale);
		
		// Keep the width as the shorter side regardless of orientation
		int tmpW = 0;
		// For example, a 1920x1080 reading becomes width 1080 and height 1920.
		if(DisplayConfig.screenWidth > DisplayConfig.screenHeight){
			tmpW = DisplayConfig.screenHeight;
			DisplayConfig.screenHeight = DisplayConfig.screenWidth;
			DisplayConfig.screenWidth = tmpW;
		}
		
		Resources res = getApplication().getResources();
		// Both sizes come from the same dimension, so thumbnails are square.
		DisplayConfig.thumbWidth = res.getDimensionPixelSize(R.dimen.default_thumb_size);
		DisplayConfig.thumbHeight = res.getDimensionPixelSize(R.dimen.default_thumb_size);
	}
	
	public static int getScreenWidth() {
		return screenWidth;
	}

	public static int getScreenHeight() {
		return screenHeight;
	}

	public static DisplayMetrics getDisplayMetrics2() {
		return displayMetrics;
	}

	public static int getThumbWidth() {
		return thumbWidth;
	}

	public static int getThumbHeight() {
		return thumbHeight;
	}

	public static boolean isDebuggable() {
		return debuggable;
	}
}
