package com.xiaomi.mmslite.xmsf.account;

import android.accounts.Account;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SyncAdapterType;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.XmlResourceParser;
import android.content.SyncStatusObserver;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowContentResolver;
import org.xmlpull.v1.XmlPullParser;

/**
 * The sync manager's status observers and sync adapters, which Robolectric's ContentResolver
 * lacks: observers are kept and told when a sync setting changes, no sync has a status yet, and
 * the adapters are the app's own.
 */
@Implements(ContentResolver.class)
public class ShadowSyncManager extends ShadowContentResolver {
    private static final List<SyncStatusObserver> observers = new CopyOnWriteArrayList<SyncStatusObserver>();

    @Implementation
    protected static Object addStatusChangeListener(int mask, SyncStatusObserver callback) {
        observers.add(callback);
        return callback;
    }

    @Implementation
    protected static void removeStatusChangeListener(Object handle) {
        observers.remove(handle);
    }

    @Implementation
    protected static Object getSyncStatus(Account account, String authority) {
        return null;
    }

    /**
     * As the system reads them: the app's services for android.content.SyncAdapter, with their
     * meta-data's authority, account type and visibility.
     */
    @Implementation
    protected static SyncAdapterType[] getSyncAdapterTypes() {
        try {
            return readSyncAdapters(RuntimeEnvironment.getApplication());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static SyncAdapterType[] readSyncAdapters(Application app) throws Exception {
        List<SyncAdapterType> types = new ArrayList<SyncAdapterType>();
        for (ResolveInfo info : app.getPackageManager().queryIntentServices(
                new Intent("android.content.SyncAdapter"), PackageManager.GET_META_DATA)) {
            XmlResourceParser xml = info.serviceInfo.loadXmlMetaData(app.getPackageManager(), "android.content.SyncAdapter");
            while (xml != null && xml.next() != XmlPullParser.END_DOCUMENT) {
                if (xml.getEventType() == XmlPullParser.START_TAG) {
                    String ns = "http://schemas.android.com/apk/res/android";
                    types.add(new SyncAdapterType(xml.getAttributeValue(ns, "contentAuthority"),
                            xml.getAttributeValue(ns, "accountType"),
                            xml.getAttributeBooleanValue(ns, "userVisible", true),
                            xml.getAttributeBooleanValue(ns, "supportsUploading", true)));
                }
            }
        }
        return types.toArray(new SyncAdapterType[types.size()]);
    }

    @Implementation
    protected static void setMasterSyncAutomatically(boolean sync) {
        ShadowContentResolver.setMasterSyncAutomatically(sync);
        for (SyncStatusObserver observer : observers) {
            observer.onStatusChanged(ContentResolver.SYNC_OBSERVER_TYPE_SETTINGS);
        }
    }

    @Resetter
    public static void reset() {
        observers.clear();
        ShadowContentResolver.reset();
    }
}
