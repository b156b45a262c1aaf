/*
 * Application class that keeps a static instance, sets up shared libraries and storage paths as
 * early as attachBaseContext, and sends logging to a file logger in onCreate. Its static helpers
 * compare the device IMEI from DeviceIdUtil against identifiers read from an asset or held in a
 * built-in list, and can end the app's own process. A match against the built-in list is
 * remembered in shared preferences.
 */
package com.miui.startup;

import app.util.IoUtils;
import app.context.AppContext;
import com.miui.startup.device.DeviceIdUtil;
import com.miui.storage.StoragePaths;
import com.xiaomi.common.library.AppConfig;
import com.xiaomi.common.library.CommonBootstrap;
import com.xiaomi.mms.app.cache.DisplayConfig;
import com.xiaomi.mms.gray.upgrade.BuildFlags;
import com.xiaomi.mms.utils.log.FileLogger;
import com.xiaomi.mms.utils.log.LogHelper;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Log;

import com.android.mms.util.MmsPreferenceManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class MmsLiteApplication extends Application {
    private static final String FIELD_PKGINFO_NAME = "mPackageInfo";
    private static final String FIELD_RESOURCE_NAME = "mResources";
    private static boolean mHasInit = false;
    private static final String LOG_NAME = "MiHomeApplication";
    /**
     * Identifiers compared by exact string equality with the device IMEI in onUsingDeveloperMode.
     */
    public static final String[] sSTRICTMODE_DEV_ID = new String[]{"A10000277005D2", "867746011437340", "867746017748753", "860173010003204", "869630019519481", "867064010002911", "867064010005336", "86095024401926", "860272020001990", "863092020312644", "863990026969350", "865317026358772", "865316020910687", "863361021202587", "864895023225830", "866032026235578", "864103022641697", "865267021489462", "352824060527758", "352824060527766", "863360023006731", "863360029608332", "863360023439817", "863360020056820", "863360026543896"};
    /**
     * Set only in onCreate, so getInstance returns null before then, including while
     * attachBaseContext and init run.
     */
    private static MmsLiteApplication _instance;
    public static long sAppStartTime;

    public static MmsLiteApplication getInstance() {
        return _instance;
    }

    private ComponentName getTopActivity() {
        return ((ActivityManager) getSystemService("activity")).getRunningTasks(1).get(0).topActivity;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Running init here, before onCreate, means AppContext, storage paths and display config
        // are ready as soon as the base context is attached.
        init(base);
    }

    @Override
    public void onCreate() {
        _instance = this;
        // The app's log also goes to dated files under MmsLite/logs/ on the external storage,
        // kept two days.
        FileLogger fileLogger = new FileLogger();
        fileLogger.init(this, "MmsLite/logs/", 2, "MmsLite");
        LogHelper.setLogger(fileLogger);
    }

    /**
     * The data, emoji and media paths initialized here are the ones AssetCopier later reads back
     * through the StoragePaths getters.
     */
    private void init(Context base) {
        AppConfig config = new AppConfig();
        config.app = this;
        config.sourceId = "com.miui.mmslite";
        config.verbose = BuildFlags.DEBUG;
        CommonBootstrap.init(config);
        AppContext.init(this);
        StoragePaths.initDataPath(this);
        StoragePaths.initEmojiPath(this);
        StoragePaths.initMediaPath(this);
        DisplayConfig.init(this);
    }

    /**
     * Reads the whole asset into one string with the line breaks dropped, then returns true only
     * when the IMEI is not "0" and occurs anywhere in that text. For example, lines "111" and
     * "222" join to "111222", so an IMEI of "1222" would also match. A missing or unreadable asset
     * leaves the text empty and gives false.
     */
    public static boolean checkDeviceAuth(Context context, String assetName) {
        AssetManager assets = context.getAssets();
        StringBuffer imeiBuffer = new StringBuffer();
        InputStream in = null;
        BufferedReader br;
        try {
            in = assets.open(assetName);
            if (in != null) {
                br = new BufferedReader(new InputStreamReader(in), 2048);
                String line = br.readLine();
                while (line != null) {
                    imeiBuffer.append(line);
                    line = br.readLine();
                }
            }
        } catch (IOException e) {
            Log.e("MmsLite", e.toString());
        } finally {
            IoUtils.closeQuietly(in);
        }
        String imeis = imeiBuffer.toString();
        boolean result = false;
        if (!("0".equalsIgnoreCase(DeviceIdUtil.getIMEI(context)) || TextUtils.isEmpty(imeis))) {
            if (imeis.indexOf(DeviceIdUtil.getIMEI(context)) != -1) {
                result = true;
            }
        }
        if (TextUtils.isEmpty(imeis)) {
            return false;
        }
        return result;
    }

    /**
     * Returns true at once if pref_key_strict_mode is already set. Otherwise it scans
     * sSTRICTMODE_DEV_ID for an exact IMEI match and, on the first match, commits the flag so
     * later calls skip the scan. Nothing here ever clears the flag.
     */
    public static boolean onUsingDeveloperMode(Context context) {
        SharedPreferences preferences = MmsPreferenceManager.getMmsSharedPreferences(context);
        boolean result = preferences.getBoolean("pref_key_strict_mode", false);
        if (result) {
            return result;
        }
        String imei = DeviceIdUtil.getIMEI(context);
        for (String inside : sSTRICTMODE_DEV_ID) {
            if (TextUtils.equals(imei, inside)) {
                preferences.edit().putBoolean("pref_key_strict_mode", true).commit();
                return true;
            }
        }
        return result;
    }

    /**
     * Signal 9 cannot be caught or handled, so the process ends at once and no cleanup code runs.
     */
    public static void killMySelf() {
        android.os.Process.sendSignal(android.os.Process.myPid(), 9);
    }
}
