package com.xiaomi.mmslite.xmsf.account;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.SyncStatusObserver;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowContentResolver;

/**
 * The sync manager's status observers, which Robolectric's ContentResolver lacks: observers are
 * kept and told when a sync setting changes, and no sync has a status yet.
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
