package com.android.mms.autoregistration;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.telephony.ServiceState;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.android.mms.autoregistration.ct.CTSMSAutoRegistrationService;
import com.android.mms.autoregistration.ct.SMSAckReceiver;
import com.android.mms.autoregistration.cu.CUSMSAutoRegistrationService;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class BootCompletedReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Starts the registration service as the app next asked for it, as the system would. */
    private void runStartedService() {
        runStartedService(CTSMSAutoRegistrationService.class);
    }

    private void runStartedService(Class<? extends Service> service) {
        Intent intent = shadowOf(app).getNextStartedService();
        while (!intent.getComponent().getClassName().equals(service.getName())) {
            intent = shadowOf(app).getNextStartedService();
        }
        Robolectric.buildService(service, intent).create().startCommand(0, 1);
    }

    @Test
    public void cuPhoneSendsTheRegistrationDataSmsToItsPortAndKeepsTheImsiOnceSent() throws Exception {
        ShadowSystemProperties.override("ro.carrier.name", "cu");
        ShadowBuild.setModel("MI 2S");
        TelephonyManager tm = app.getSystemService(TelephonyManager.class);
        shadowOf(tm).setSubscriberId("460010123456789");
        shadowOf(tm).setSimOperator("46001");
        shadowOf(tm).setNetworkOperator("46001");
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setClass(app, BootCompletedReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        runStartedService(CUSMSAutoRegistrationService.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        ServiceState inService = new ServiceState();
        inService.setState(ServiceState.STATE_IN_SERVICE);
        shadowOf(tm).setServiceState(inService);
        shadowOf(Looper.getMainLooper()).idle();

        ShadowSmsManager.DataMessageParams sms = shadowOf(SmsManager.getDefault()).getLastSentDataMessageParams();
        assertEquals("10655459", sms.getDestinationAddress());
        assertEquals(26680, sms.getDestinationPort());
        sms.getSentIntent().send(app, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("460010123456789", new Data(app).getOldImsi());
    }

    @Test
    public void ctPhoneSendsTheRegistrationSmsAndTakesTheAck() throws Exception {
        ShadowSystemProperties.override("ro.carrier.name", "ct");
        TelephonyManager tm = app.getSystemService(TelephonyManager.class);
        shadowOf(tm).setSubscriberId("460030123456789");
        shadowOf(tm).setDeviceId("A0000012345678");

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setClass(app, BootCompletedReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        runStartedService();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        ServiceState inService = new ServiceState();
        inService.setState(ServiceState.STATE_IN_SERVICE);
        shadowOf(tm).setServiceState(inService);
        shadowOf(Looper.getMainLooper()).idle();

        ShadowSmsManager.DataMessageParams sms = shadowOf(SmsManager.getDefault()).getLastSentDataMessageParams();
        assertEquals("10659401", sms.getDestinationAddress());
        String body = new String(sms.getData(), 4, sms.getData()[2]);
        assertTrue(body, body.contains("<b3>460030123456789</b3>"));

        sms.getSentIntent().send(app, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        runStartedService();
        assertEquals("460030123456789", new Data(app).getOldImsi());

        // The carrier's ack: an 8-bit SMS whose user data starts 1, 4.
        byte[] pdu = {0x00, 0x04, 0x08, (byte) 0x81, 0x01, 0x56, 0x49, 0x10, 0x00, 0x04,
                0x42, 0x10, 0x10, 0x00, 0x00, 0x00, 0x00, 0x02, 0x01, 0x04};
        Intent ack = new Intent(SMSAckReceiver.ACTION_ACK_RECEIVED).putExtra("pdu", pdu);
        app.sendBroadcast(ack);
        shadowOf(Looper.getMainLooper()).idle();
        runStartedService();
        assertTrue(new Data(app).isRegistered());
    }
}
