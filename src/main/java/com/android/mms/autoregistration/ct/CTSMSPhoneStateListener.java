package com.android.mms.autoregistration.ct;

import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;

import com.xiaomi.mms.utils.log.LogHelper;

/**
 * Waits for the phone to come into service, then lets the service handler decide whether the
 * registration SMS is due.
 */
class CTSMSPhoneStateListener extends PhoneStateListener {
    final CTSMSAutoRegistrationService service;

    CTSMSPhoneStateListener(CTSMSAutoRegistrationService service) {
        this.service = service;
    }

    @Override
    public void onServiceStateChanged(ServiceState serviceState) {
        LogHelper.verbose("SMSAutoRegistration", "service state: " + serviceState.getState());
        if (serviceState.getState() == ServiceState.STATE_IN_SERVICE) {
            service.mTelephonyManager.listen(this, PhoneStateListener.LISTEN_NONE);
            service.mServiceHandler.sendEmptyMessage(ServiceHandler.MSG_START_SMS_REGISTRACTION);
        }
    }
}
