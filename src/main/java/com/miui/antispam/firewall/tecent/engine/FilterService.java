/*
 * Runs the SMS spam filtering engine as a service. onCreate initializes the SDK, then creates a
 * main-looper handler and the update manager and sets up the engine. That setup installs a
 * FilterEngineFactor and registers observers that reset keyword or blacklist data, or reapply the
 * filter config, when their provider URIs change. It then adds and configures an incoming SMS
 * interceptor and starts a definition update check. Start intents are queued to the handler and
 * dispatched to onHandleIntent, where setIncomingSmsFilter reapplies the config. The updating
 * flag, shared with the update callback classes, makes startUpdateCheck skip while a check or
 * download cycle is in progress.
 */
package com.miui.antispam.firewall.tecent.engine;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.miui.mmslite.R;
import com.miui.startup.AssetCopier;
import com.xiaomi.mms.utils.log.LogHelper;

import java.io.File;

import mifx.miui.provider.Blacklist;
import mifx.miui.provider.ContactProviderUris;
import mifx.miui.provider.FilterDataUris;
import mifx.miui.provider.MmsLiteSettings;

import tmsdk.bg.creator.ManagerCreatorB;
import tmsdk.bg.module.aresengine.AresEngineManager;
import tmsdk.bg.module.aresengine.DataFilter;
import tmsdk.bg.module.aresengine.DataInterceptorBuilder;
import tmsdk.common.TMSDKContext;
import tmsdk.common.TMSService;
import tmsdk.common.creator.ManagerCreatorC;
import tmsdk.common.module.aresengine.FilterConfig;
import tmsdk.common.module.aresengine.SmsEntity;
import tmsdk.common.module.aresengine.TelephonyEntity;
import tmsdk.common.module.update.UpdateManager;

public class FilterService extends TMSService {
    private AresEngineManager engineManager;
    FilterEngineFactor engineFactor;
    UpdateManager updateManager;
    /**
     * Set by UpdateCheckRunnable on its worker thread and cleared by the check and update
     * listeners on cancel, empty result or finish.
     */
    boolean updating = false;
    private BroadcastReceiver restartReceiver = new UpdateCheckReceiver(this);
    private ContentObserver keywordObserver = new KeywordObserver(this, new Handler());
    private ContentObserver blackListObserver = new BlackListObserver(this, new Handler());
    private ContentObserver filterConfigObserver = new FilterConfigObserver(this, new Handler());
    /**
     * Stays null when onCreate stops early, in which case onStart drops every incoming intent.
     */
    private volatile FilterServiceHandler serviceHandler;

    private boolean initTmsSdk() {
        boolean apnResult = true;
        try {
            TMSDKContext.init(this, FilterService.class, 0, new TmsAppConfigProvider(this));
        } catch (Exception e) {
            LogHelper.verbose("FilterService", "TMSApplication init ERROR: " + e.toString());
            apnResult = false;
        }
        return apnResult;
    }

    @Override
    public void onCreate() {
        // Both checks run before super.onCreate. If SDK init fails or the resource flag disables
        // antispam, the service stops without a handler, engine or update manager.
        if (!initTmsSdk() || !getResources().getBoolean(R.bool.config_has_antispam)) {
            stopSelf();
            return;
        }
        super.onCreate();
        serviceHandler = new FilterServiceHandler(this, getMainLooper());
        updateManager = ManagerCreatorC.getManager(UpdateManager.class);
        initEngine();
        // Only below API level 18 is the service placed in the foreground, using a bare
        // notification with id 1.
        if (Build.VERSION.SDK_INT < 18) {
            Notification either = new Notification();
            either.flags = 64;
            startForeground(1, either);
        }
        LogHelper.verbose("FilterService", "FilterService Created");
    }


    /**
     * The check runs on a new thread each time; nothing is started while a previous cycle still
     * has updating set.
     */
    final void startUpdateCheck() {
        if (!updating) {
            new Thread(new UpdateCheckRunnable(this)).start();
        }
    }

    /**
     * Called on the main looper through FilterServiceHandler. Only setIncomingSmsFilter, which
     * SmsFilterUpdateListener sends after a download, has an effect; setIncomingCallFilter and
     * other actions do nothing.
     */
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if ("setIncomingCallFilter".equals(action)) {
                return;
            }
            if ("setIncomingSmsFilter".equals(action)) {
                applyFilterConfig();
            }
        }
    }

    @Override
    public void onStart(Intent intent, int startId) {
        if (serviceHandler != null) {
            // startId is carried in arg1, but the handler reads only obj, the intent.
            Message msg = serviceHandler.obtainMessage();
            msg.arg1 = startId;
            msg.obj = intent;
            serviceHandler.sendMessage(msg);
        }
    }

    /**
     * If the first attempt fails with UnsatisfiedLinkError, the native library is loaded from app
     * storage and the manager is requested once more. With no manager, the factory, observers,
     * interceptor and update check are all skipped.
     */
    private void initEngine() {
        try {
            engineManager = ManagerCreatorB.getManager(AresEngineManager.class);
        } catch (Exception e) {
            Log.w("FilterService", e);
        } catch (UnsatisfiedLinkError e) {
            Log.i("FilterService", "Failed to load smscheck lib, try again from data/lib!");
            loadTmsdkLibrary();
            try {
                engineManager = ManagerCreatorB.getManager(AresEngineManager.class);
            } catch (Exception ex) {
                Log.w("FilterService", ex);
            } catch (UnsatisfiedLinkError ex) {
                Log.w("FilterService", ex);
            }
        }
        if (engineManager != null) {
            engineFactor = new FilterEngineFactor(getApplicationContext());
            engineManager.setAresEngineFactor(engineFactor);
            // The true argument also matches descendant URIs, so changes under any sub-path of
            // these providers fire the observers.
            getContentResolver().registerContentObserver(FilterDataUris.CONTENT_URI, true, this.keywordObserver);
            getContentResolver().registerContentObserver(Blacklist.CONTENT_URI, true, this.blackListObserver);
            getContentResolver().registerContentObserver(ContactProviderUris.CONTENT_URI, true, this.filterConfigObserver);
            DataInterceptorBuilder<SmsEntity> builder;
            try {
                // The interceptor must exist before applyFilterConfig looks it up by the name
                // incoming_sms. A RuntimeException skips configuration here, but the update check
                // below still starts.
                builder = DataInterceptorBuilder.createInComingSmsInterceptorBuilder();
                engineManager.addInterceptor(builder);
                applyFilterConfig();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            startUpdateCheck();
        }
    }

    // Applies the SDK filter options to the incoming SMS interceptor.
    public void applyFilterConfig() {
        // engineFactor is non-null only after engineManager was obtained, so this guard also
        // covers the engineManager call.
        if (this.engineFactor != null) {
            DataFilter<? extends TelephonyEntity> smsFilter = engineManager.findInterceptor("incoming_sms").dataFilter();
            FilterConfig config = new FilterConfig();
            config.set(1, 2);
            config.set(32, 1);
            config.set(4, 1);
            config.set(8, 0);
            config.set(2, 0);
            config.set(16, 3);
            // Exactly one of options 128 and 64 is set, depending on the unknown-sender SMS
            // setting.
            if (MmsLiteSettings.isUnknownSmsFilterEnabled(getApplicationContext())) {
                config.set(128, 1);
            } else {
                config.set(64, 2);
            }
            smsFilter.setConfig(config);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Routes the intent through the handler, then returns whatever restart mode the superclass
        // chooses.
        onStart(intent, startId);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // Any exception from unregistering is swallowed so that super.onDestroy always runs.
        try {
            getContentResolver().unregisterContentObserver(this.keywordObserver);
            getContentResolver().unregisterContentObserver(this.blackListObserver);
            getContentResolver().unregisterContentObserver(this.filterConfigObserver);
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    // Loads the native library from the app's private lib dir, copying it there first if loading fails.
    private void loadTmsdkLibrary() {
        String path = getApplicationContext().getDir("lib", 1).getAbsolutePath();
        try {
            // The first load attempt uses a copy already in the private directory; the asset is
            // copied over only when this fails, and the second load runs only if that copy
            // succeeds.
            System.load(path + File.separator + "libTmsdk-2.0.1.so");
        } catch (UnsatisfiedLinkError e) {
            if (AssetCopier.copyJniLib(getApplicationContext(), "libTmsdk-2.0.1.so", true)) {
                try {
                    System.load(path + File.separator + "libTmsdk-2.0.1.so");
                } catch (UnsatisfiedLinkError ex) {
                    Log.w("FilterService", ex);
                }
            }
        }
    }
}
