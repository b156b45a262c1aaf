/*
 * Carries out the CT service's two delayed steps on the main looper: message 1 starts listening
 * for service-state changes, and message 2 decides whether to send the registration SMS or stop
 * the service. It reads and writes the service's fields directly.
 */
package com.android.mms.autoregistration.ct;

import android.os.Handler;
import android.os.Message;
import android.os.SystemProperties;
import android.telephony.PhoneStateListener;

import com.xiaomi.mms.utils.log.LogHelper;

class ServiceHandler extends Handler {
    public static final int MSG_REGISTER_PHONE_STATUS_LISTENER = 1;
    public static final int MSG_START_SMS_REGISTRACTION = 2;
    final CTSMSAutoRegistrationService service;

    ServiceHandler(CTSMSAutoRegistrationService service) {
        this.service = service;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case MSG_REGISTER_PHONE_STATUS_LISTENER:
            service.mTelephonyManager.listen(service.mPhoneStateListener,
                    PhoneStateListener.LISTEN_SERVICE_STATE);
            break;
        case MSG_START_SMS_REGISTRACTION: {
            String newSubscriberID = service.mTelephonyManager.getSubscriberId();
            // A missing property reads as true, so the SMS is sent on every run unless the
            // property exists and is false.
            boolean ESN_CHANGED = SystemProperties.getBoolean("ro.ril.esn_changed", true);

            LogHelper.verbose("SMSAutoRegistration", "CDMA NETWORK READY: mData.isRegistred = "
                    + service.mData.isRegistered() + ", esn_changed = " + ESN_CHANGED
                    + ", newImsi = " + newSubscriberID + ", oldImsi = " + service.mData.getOldImsi());

            // Sending is skipped only when registration is confirmed, the ESN is unchanged and the
            // current IMSI equals the stored one. Clearing the flag before sending means only a
            // later acknowledgement can set it again.
            if (!service.mData.isRegistered() || ESN_CHANGED
                    || newSubscriberID == null || !newSubscriberID.equals(service.mData.getOldImsi())) {
                service.mData.setRegistered(false);
                service.sendRegistrationSms();
            } else {
                service.stopSelf();
            }

            break;
        }
        default:
            super.handleMessage(msg);
        }
    }

}
