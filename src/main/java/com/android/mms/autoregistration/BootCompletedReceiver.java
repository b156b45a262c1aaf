/*
 * Routes the boot-time broadcast to carrier-specific registration services, choosing by the
 * carrier system property and the device model. For the CT carrier it forwards the received
 * broadcast itself to the CT SMS registration service. For CU on MI 2 models it starts the CU SMS
 * service when the SIM's IMSI differs from the stored one, then the device manager service. On
 * every other device it disables this receiver so later broadcasts never reach it.
 */
package com.android.mms.autoregistration;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.SystemProperties;
import android.telephony.TelephonyManager;

import com.android.mms.autoregistration.ct.CTSMSAutoRegistrationService;
import com.android.mms.autoregistration.cu.CUSMSAutoRegistrationService;
import com.android.mms.autoregistration.cu.DeviceManagerService;
import com.xiaomi.mms.utils.log.LogHelper;

public class BootCompletedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        LogHelper.verbose("SMSAutoRegistration", "BootCompletedReceiver onReceive");
        // Falls back to "unknown", which matches neither carrier branch and so leads to disabling
        // the receiver.
        String carrier = SystemProperties.get("ro.carrier.name", "unknown");
        String device = Build.MODEL;
        LogHelper.verbose("SMSAutoRegistration", "Carrier is: " + carrier);
        LogHelper.verbose("SMSAutoRegistration", "device is: " + device);

        if (carrier.equals("ct")) {
            if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())
                    ||"com.miui.mmslite.FIRST_START_BOOT_COMPLETE".equals(intent.getAction())) {
                // Start the CT auto-registration SMS service.
                intent.setClass(context, CTSMSAutoRegistrationService.class);
                // Retargets the received intent rather than building a new one, so the service
                // still sees the boot or first-start action and uses it to schedule its listener.
                context.startService(intent);
            }
        } else if (carrier.equals("cu") && device.contains("MI 2")) {
            if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
                TelephonyManager tm = (TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE);
                Data data = new Data(context);

                String oldImsi = data.getOldImsi();
                String curImsi = tm.getSubscriberId();

                // The CU SMS service starts when no IMSI was stored, when the current IMSI is
                // unavailable, or when the SIM changed: stored "A" with current "B" triggers it,
                // while "A" with "A" does not.
                if (oldImsi == null || oldImsi.length() == 0 || curImsi == null
                        || !oldImsi.equals(curImsi)) {
                    intent.setClass(context, CUSMSAutoRegistrationService.class);
                    context.startService(intent);
                }
                // The device manager service is skipped when registration is disabled, or when
                // registration happened without a SIM and the SIM is still not ready; otherwise it
                // starts on every boot, whatever the IMSI check above decided.
                if (data.isDisabled() || (data.isRegisteredwoSim() && tm.getSimState() != TelephonyManager.SIM_STATE_READY)) {
                    LogHelper.verbose("SMSAutoRegistration", "do nothing because is disbaled or registered via wifi and sitll no sim card  ");
                } else {
                    Intent i = new Intent(context, DeviceManagerService.class);
                    context.startService(i);
                }
            }
        } else {
            LogHelper.verbose("SMSAutoRegistration", "Not CT/CU specific phone, kill component");
            ComponentName component = new ComponentName(context,BootCompletedReceiver.class);
            PackageManager pm = context.getPackageManager();
            // DONT_KILL_APP keeps the running process alive; the disabled state persists, so this
            // receiver will not run again unless something re-enables it.
            pm.setComponentEnabledSetting(component, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        }
    }
}
