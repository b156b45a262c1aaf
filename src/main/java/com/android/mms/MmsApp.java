package com.android.mms;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemProperties;
import android.text.TextUtils;

import com.android.mms.data.Contact;
import com.android.mms.transaction.MessagingNotification;
import com.miui.startup.MmsLiteApplication;
import com.xiaomi.mms.providers.LocalMmsObserver;
import com.xiaomi.mms.providers.LocalSmsObserver;
import com.xiaomi.mms.gray.upgrade.BuildFlags;

/**
 * The app object. It is the manifest's Application, and it is reachable through the static
 * getters from attachBaseContext on, before any provider or static initialiser of the app runs.
 */
public class MmsApp extends MmsLiteApplication {
    public static final boolean DEBUG = BuildFlags.DEBUG;
    private static final boolean IS_MIUI_ROM =
            !TextUtils.isEmpty(SystemProperties.get("ro.miui.ui.version.name"));
    private static MmsApp sMmsApp;
    /** The watchers of the system's SMS and MMS stores, while they are registered. */
    ContentObserver mSmsObserver;
    ContentObserver mMmsObserver;

    @Override
    protected void attachBaseContext(Context base) {
        sMmsApp = this;
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Contact.init(this);
        MessagingNotification.init(this);
        registerSmsObserver(this);
    }

    public static Application getApplication() {
        return sMmsApp;
    }

    public static Context getMmsApp() {
        return sMmsApp;
    }

    public static MmsApp getInstance() {
        return sMmsApp;
    }

    public static MmsApp getInstance(Context context) {
        return (MmsApp) context.getApplicationContext();
    }

    /**
     * True on the MIUI system, whose own messaging app and account service this app defers to.
     */
    public static boolean isMiuiROM() {
        return IS_MIUI_ROM;
    }

    public static boolean shouldUseMiuiAccount() {
        return IS_MIUI_ROM;
    }

    /**
     * On MIUI the system messaging app takes MMS, and this app copies them from the system store.
     */
    public static boolean shouldApplyReverseMmsSync() {
        return IS_MIUI_ROM;
    }

    /**
     * Watches the system's SMS and MMS stores, whose changes MergeMmsSmsService then merges into
     * this app's store.
     */
    public void registerSmsObserver(Context context) {
        ContentResolver resolver = context.getContentResolver();
        Handler handler = new Handler(Looper.getMainLooper());
        if (mSmsObserver == null) {
            mSmsObserver = new LocalSmsObserver(handler);
            resolver.registerContentObserver(Uri.parse("content://sms"), true, mSmsObserver);
        }
        if (mMmsObserver == null) {
            mMmsObserver = new LocalMmsObserver(handler);
            resolver.registerContentObserver(Uri.parse("content://mms"), true, mMmsObserver);
        }
    }

    /**
     * Stops watching the system's SMS and MMS stores, once this app takes incoming messages itself.
     */
    public void unregisterSmsObserver(Context context) {
        ContentResolver resolver = context.getContentResolver();
        if (mSmsObserver != null) {
            resolver.unregisterContentObserver(mSmsObserver);
            mSmsObserver = null;
        }
        if (mMmsObserver != null) {
            resolver.unregisterContentObserver(mMmsObserver);
            mMmsObserver = null;
        }
    }
}
