package com.xiaomi.mmslite.xmsf.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import java.util.List;

import mifx.miui.msim.manager.BaseSmsSender;
import mifx.miui.msim.manager.SmsSenderFactory;
import mifx.miui.msim.manager.TelephonyManagerFactory;
import mifx.miui.net.CloudClient;
import mifx.miui.telephony.SimStateTracker;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.util.ReflectionHelpers;

import stub.server.AccountServer;

/**
 * A phone with one SIM for the account tests, and the SMS network between it and the gateway.
 * The app keeps its telephony and activation state in statics, which outlive a test; they start
 * again from this test's phone.
 */
public class Sims {
    public static void insert(Application app) {
        shadowOf(app).grantPermissions("android.permission.READ_PHONE_STATE");
        ShadowTelephonyManager telephony = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
        telephony.setDeviceId("860000000000001");
        telephony.setSimSerialNumber("89860012345678901234");
        telephony.setSimState(TelephonyManager.SIM_STATE_READY);
        telephony.setSimOperator("46000");
        telephony.setSimOperatorName("Carrier");
        ReflectionHelpers.setStaticField(TelephonyManagerFactory.class, "instance", null);
        ReflectionHelpers.setStaticField(SmsSenderFactory.class, "instance", null);
        ReflectionHelpers.setStaticField(BaseSmsSender.class, "instance", null);
        ReflectionHelpers.setStaticField(CloudClient.class, "sInstance", null);
        ReflectionHelpers.setStaticField(ActivateService.class, "activateInfos", null);
        ReflectionHelpers.setStaticField(ActivateService.class, "simPasswords", null);
        ReflectionHelpers.setStaticField(ActivateService.class, "phoneTickets", null);
        ReflectionHelpers.setStaticField(ActivateService.class, "smsSents", null);
        ReflectionHelpers.setStaticField(ActivateService.class, "simInsertStates", null);
        SimStateTracker.onSimAbsent();
    }

    /**
     * The app's cloud manager (ActivateService), bound as the system binds it for CloudClient.
     */
    public static ServiceController<ActivateService> bindCloudManager(Application app) {
        ServiceController<ActivateService> service = Robolectric.buildService(ActivateService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ActivateService.class),
                service.get().onBind(new Intent()));
        return service;
    }

    /**
     * The next SMS the phone sends reaches the gateway from this number, and the radio reports it
     * sent.
     */
    public static void deliverSms(AccountServer server, String phone) throws Exception {
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        Await.until("an SMS", () -> sms.getLastSentMultipartTextMessageParams() != null);
        ShadowSmsManager.TextMultipartParams sent = sms.getLastSentMultipartTextMessageParams();
        sms.clearLastSentMultipartTextMessageParams();
        server.deliverSms(phone, String.join("", sent.getParts()));
        sent.getSentIntents().get(0).send(RuntimeEnvironment.getApplication(), Activity.RESULT_OK, null);
    }

    /**
     * The last broadcast of the action, or null.
     */
    public static Intent broadcast(Application app, String action) {
        List<Intent> intents = shadowOf(app).getBroadcastIntents();
        for (int i = intents.size() - 1; i >= 0; i--) {
            if (action.equals(intents.get(i).getAction())) {
                return intents.get(i);
            }
        }
        return null;
    }
}
