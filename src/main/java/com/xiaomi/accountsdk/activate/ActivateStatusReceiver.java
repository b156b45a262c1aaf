/*
 * Keeps a cached activation-info Bundle for each of two SIM slots and tells registered listeners
 * when it changes. Two broadcast actions reach onReceive, which turns their extras into a slot
 * index and an event. updateActivateInfo then refreshes the cache on an AsyncTask worker thread
 * through ActivateManager and notifies the listeners on the main thread. The cache array, listener
 * list and receiver instance are static, so every caller in the process shares them. register must
 * be called before any broadcast arrives, and the getters read whatever the last refresh stored.
 */
package com.xiaomi.accountsdk.activate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReferenceArray;

public class ActivateStatusReceiver extends BroadcastReceiver {
    private static final String TAG = "ActivateStatusReceiver";
    /**
     * One slot per SIM, indices 0 and 1. Both slots start as empty Bundles, so the getters read
     * defaults rather than hitting null before the first refresh. A refresh replaces the whole
     * slot rather than editing the stored Bundle.
     */
    static final AtomicReferenceArray<Bundle> sActivateInfos = new AtomicReferenceArray<Bundle>(
            new Bundle[]{new Bundle(), new Bundle()});

    /**
     * Read in onPostExecute on the main thread; addListener keeps each listener in it at most
     * once.
     */
    static ArrayList<ActivateStatusReceiver$ActivateStatusListener> sListeners =
            new ArrayList<ActivateStatusReceiver$ActivateStatusListener>();

    /**
     * The one receiver that register created, or null when none is registered.
     */
    private static ActivateStatusReceiver sInstance = null;

    /**
     * Passing -1 as simIndex refreshes both slots; listeners then receive EVENT_NONE.
     */
    public static void updateActivateInfo(final Context context, final int simIndex) {
        updateActivateInfo(context, simIndex, ActivateStatusReceiver$Event.EVENT_NONE);
    }

    private static void updateActivateInfo(final Context context, final int simIndex,
                                           final ActivateStatusReceiver$Event event) {

        // Refreshes the cached info off the main thread, then notifies listeners for every sim.
        new AsyncTask<Void, Void, Bundle[]>() {
            @Override
            public Bundle[] doInBackground(Void... params) {
                Bundle[] bundles = new Bundle[2];

                // Any value other than -1 is used directly as a slot index, so it must be 0 or 1,
                // otherwise AtomicReferenceArray.set throws IndexOutOfBoundsException on the
                // worker thread.
                if (simIndex != -1) {
                    internalUpdateActivateInfo(context, simIndex);
                } else {
                    for (int i = 0; i < 2; i++) {
                        internalUpdateActivateInfo(context, i);
                    }
                }

                return bundles;
            }

            @Override
            public void onPostExecute(Bundle[] bundles) {
                // Every listener is called for both slots with the same event, even when only one
                // slot was refreshed; a removal on SIM 1 yields calls for (0, EVENT_REMOVED) and
                // (1, EVENT_REMOVED).
                for (int i = 0; i < 2; i++) {
                    Bundle bundle = sActivateInfos.get(i);
                    if (bundle != null) {
                        for (ActivateStatusReceiver$ActivateStatusListener listener : sListeners) {
                            listener.onActivateStatusChanged(i, event, bundle);
                        }
                    }
                }
            }
        }.execute();
    }

    /**
     * Runs on the AsyncTask worker thread. A null result is stored as an empty Bundle, so a slot
     * never holds null and the getters fall back to their defaults.
     */
    static void internalUpdateActivateInfo(Context context, int simIndex) {
        Bundle bundle = ActivateManager.get(context.getApplicationContext())
                .blockingGetActivateInfo(simIndex);
        if (bundle == null) {
            Log.w(TAG, "Updating activate info with empty value");
            sActivateInfos.set(simIndex, new Bundle());
        } else {
            Log.v(TAG, "Updating activate info for sim " + simIndex
                    + " inserted=" + bundle.getBoolean("sim_inserted")
                    + " status=" + bundle.getInt("activate_status", -1)
            );
            sActivateInfos.set(simIndex, bundle);
        }
    }

    public static void register(Context context) {
        // A second call is a no-op until unregister clears sInstance, so the receiver is never
        // registered twice.
        if (sInstance == null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.xiaomi.action.ACTIVATE_STATUS_CHANGED");
            filter.addAction("com.xiaomi.action.MICLOUD_SIM_STATE_CHANGED");

            sInstance = new ActivateStatusReceiver();
            context.registerReceiver(sInstance, filter);
        }
    }

    public static void unregister(Context context) {
        if (sInstance != null) {
            context.unregisterReceiver(sInstance);
            sInstance = null;
        }
    }

    public static void addListener(ActivateStatusReceiver$ActivateStatusListener listener) {
        // Duplicates are detected with equals, so adding the same listener twice still yields one
        // callback per slot.
        if (!sListeners.contains(listener)) {
            sListeners.add(listener);
        }
    }

    public static void removeListener(ActivateStatusReceiver$ActivateStatusListener listener) {
        sListeners.remove(listener);
    }

    /**
     * Returns the stored Bundle itself, not a copy.
     */
    public static Bundle getActivateInfo(int simIndex) {
        return sActivateInfos.get(simIndex);
    }

    public static boolean isSimInserted(int simIndex) {
        // Gives false when the key is absent, for example before the first refresh.
        return sActivateInfos.get(simIndex).getBoolean("sim_inserted");
    }

    public static int getActivateStatus(int simIndex) {
        // Gives 1 when the key is absent, whereas the log in internalUpdateActivateInfo shows -1
        // for the same case.
        return sActivateInfos.get(simIndex).getInt("activate_status", 1);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        ActivateStatusReceiver$Event event = ActivateStatusReceiver$Event.EVENT_NONE;

        // Stays -1 when the action is unknown or the extra is missing, and then no refresh
        // happens.
        int simIndex = -1;

        if ("com.xiaomi.action.MICLOUD_SIM_STATE_CHANGED".equals(action)) {
            simIndex = intent.getIntExtra("extra_sim_index", simIndex);

            boolean inserted = intent.getBooleanExtra(
                    "extra_sim_inserted", false);
            event = inserted ? ActivateStatusReceiver$Event.EVENT_INSERTED
                    : ActivateStatusReceiver$Event.EVENT_REMOVED;
        } else if ("com.xiaomi.action.ACTIVATE_STATUS_CHANGED".equals(action)) {
            simIndex = intent.getIntExtra("extra_sim_index", simIndex);

            // The activation status arrives as an int under the same extra key.
            int status = intent.getIntExtra(
                    "extra_sim_inserted", -1);
            // A status of 2 gives EVENT_ACTIVATING. Any value outside 1 to 3, including the -1
            // default, keeps EVENT_NONE, and the refresh still runs.
            switch (status) {
                case 1:
                    event = ActivateStatusReceiver$Event.EVENT_UNACTIVATED;
                    break;
                case 2:
                    event = ActivateStatusReceiver$Event.EVENT_ACTIVATING;
                    break;
                case 3:
                    event = ActivateStatusReceiver$Event.EVENT_ACTIVATED;
                    break;
            }
        } else {
            Log.e(TAG, "Unknown action " + action);
        }

        // Only slot indices 0 and 1 trigger a refresh. A value of -1 is dropped silently, while
        // any other value, such as 2, is logged and ignored.
        if (simIndex >= 0 && simIndex < sActivateInfos.length()) {
            updateActivateInfo(context, simIndex, event);
        } else if (simIndex != -1) {
            Log.w(TAG, "Ignoring invalid sim index " + simIndex);
        }
    }
}
