package com.android.mms.transaction;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.android.mms.MmsApp;

import java.util.ArrayList;

import mifx.miui.msim.MsimMiuiUtils;
import mifx.miui.msim.SimIntents;

/**
 * Hears the system's SIM state broadcasts while the app runs and tells the screens that listen.
 * The one instance registers itself on first use, under this device's SIM state action.
 */
public class MmsSystemEventReceiver extends BroadcastReceiver {
    private static MmsSystemEventReceiver sInstance;
    private final ArrayList<SimStateChangedListener> mSimStateChangedListeners =
            new ArrayList<SimStateChangedListener>();

    public interface SimStateChangedListener {
        void onSimStateChanged();
    }

    public static synchronized MmsSystemEventReceiver getInstance() {
        if (sInstance == null) {
            sInstance = new MmsSystemEventReceiver();
            // Picks the device's dual-SIM flavour, which sets the SIM state action.
            MsimMiuiUtils.getInstance();
            MmsApp.getApplication().registerReceiver(sInstance,
                    new IntentFilter(SimIntents.simStateChangedAction));
        }
        return sInstance;
    }

    public synchronized void registerSimStateChangedListener(SimStateChangedListener listener) {
        mSimStateChangedListeners.add(listener);
    }

    public synchronized void unRegisterSimStateChangedListener(SimStateChangedListener listener) {
        mSimStateChangedListeners.remove(listener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ArrayList<SimStateChangedListener> listeners;
        synchronized (this) {
            listeners = new ArrayList<SimStateChangedListener>(mSimStateChangedListeners);
        }
        for (SimStateChangedListener listener : listeners) {
            listener.onSimStateChanged();
        }
    }
}
