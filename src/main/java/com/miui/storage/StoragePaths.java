/*
 * Holds static directory paths for the app. Each of the three init methods opens or creates a
 * private app directory (emoji, lib or media) through Context.getDir and caches its absolute path.
 * The matching getter returns that cached string, or null until its init method has run, so init
 * must be called before get.
 */
package com.miui.storage;

import android.content.Context;

import java.io.File;

public class StoragePaths {

	private static String cachePath = null;

	private static String downloadPath = null;

	private static String themePath = null;

    /**
     * Relative path built with the platform separator, giving advance/manifest.xml on Android.
     */
    public static final String MANIFEST_PATH = "advance" + File.separator + "manifest.xml";
	
    private static String basePath = "";
    public static String rootPath = null;
	private static String wallpaperPath = null;
	private static String fontPath = null;
	private static String ringtonePath = null;
	private static String mDataPath = null;
	private static String logPath = null;
	private static String tempPath = null;
	private static String backupPath = null;
	private static String mMediaPath = null;
	private static String sExternalEmojiPath = null;
	private static String customPath = null;

    public static void initEmojiPath(Context context) {
        // getDir creates the directory if needed, inside the app's private data directory with an
        // app_ prefix, e.g. app_emoji.
        sExternalEmojiPath = context.getDir("emoji", Context.MODE_PRIVATE).getAbsolutePath();
    }

	public static void initDataPath(Context context){
		// The path returned by getDataPath points to the directory named lib, not to a directory
		// named data.
		mDataPath = context.getDir("lib", Context.MODE_PRIVATE).getAbsolutePath();
	}

	public static void initMediaPath(Context context){
		mMediaPath = context.getDir("media", Context.MODE_PRIVATE).getAbsolutePath();
	}
	
	public static String getDataPath(){
		return mDataPath;
	}
	
	public static String getMediaPath(){
		return mMediaPath;
	}
	
	public static String getEmojiPath(){
	    return sExternalEmojiPath;
	}
}
