package com.miui.antispam.firewall;

import android.app.Activity;
import android.content.Context;
import android.util.Pair;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import mifx.miui.util.ObjectPool;

/**
 * Looks up the contact name and location (" | tag") of the numbers the anti-spam lists show, off
 * the main thread, and keeps them in caches shared by every list while the anti-spam screens are
 * open.
 */
public class FirewallSession {
    static volatile boolean sLoadingCancelled;
    static final Map<String, String> sNameCache = new ConcurrentHashMap<String, String>();
    static final Map<String, String> sTagCache = new ConcurrentHashMap<String, String>();
    static final Map<String, Boolean> sHasLookupInfo = new ConcurrentHashMap<String, Boolean>();

    final Context mContext;
    volatile boolean mPaused;
    final LoaderResultHandler mHandler = new LoaderResultHandler(this);
    final ArrayList<ItemHolder> mPendingRequests = new ArrayList<ItemHolder>();
    final ObjectPool<ItemHolder> mRequestPool = new ObjectPool<ItemHolder>(new LookupRequestPool(this), 16);
    private final boolean mAsync;
    private TelocationLoader mLoader;

    public FirewallSession(Context context) {
        this(context, true);
    }

    /** With async false, lookups run on the caller's thread. */
    public FirewallSession(Context context, boolean async) {
        mContext = context.getApplicationContext();
        mAsync = async;
    }

    /** Starts filling the caches with the blocked numbers, for the screen coming to the front. */
    public static void attach(Activity activity) {
        sLoadingCancelled = false;
        new BlockedNumbersLoader(activity.getApplicationContext()).start();
    }

    /** Stops the filling started by attach. */
    public static void detach() {
        sLoadingCancelled = true;
    }

    /** Hands the pending lookups to the loader thread. */
    void requestLoading() {
        synchronized (mPendingRequests) {
            if (mPaused || mPendingRequests.isEmpty()) {
                return;
            }
            if (mLoader == null) {
                mLoader = new TelocationLoader(this);
                mLoader.start();
            }
            while (!mPendingRequests.isEmpty()) {
                mLoader.enqueue(mPendingRequests.remove(0));
            }
        }
    }

    /** The contact name of the number, or null. */
    public String lookupName(String number) {
        if (!sNameCache.containsKey(number)) {
            MessageTextUtils.prepareNumber(mContext, number);
        }
        return sNameCache.get(number);
    }

    /**
     * The cached name and tag of the number; when none is cached yet, null, and the lookup fills
     * the two views when it is done.
     */
    public Pair<String, String> queryNameAndTag(TextView nameView, TextView tagView, String number) {
        if (!mAsync && !sHasLookupInfo.containsKey(number)) {
            MessageTextUtils.prepareNumber(mContext, number);
        }
        if (sHasLookupInfo.containsKey(number)) {
            return new Pair<String, String>(sNameCache.get(number), sTagCache.get(number));
        }
        ItemHolder request = mRequestPool.obtain();
        request.number = number;
        request.nameView = nameView;
        request.mNumberView = tagView;
        synchronized (mPendingRequests) {
            mPendingRequests.add(request);
        }
        requestLoading();
        return null;
    }
}
