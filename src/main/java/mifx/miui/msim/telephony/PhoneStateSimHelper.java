/*
 * Lazily built singleton that sets its own slot fields and ObjectFactory's static slot fields to 0
 * and 1, and registers phone-state listeners by passing ObjectFactory the method name
 * listenWithCheck.
 */
package mifx.miui.msim.telephony;

import android.telephony.PhoneStateListener;

public class PhoneStateSimHelper extends SimTelephonyBase {
    private static PhoneStateSimHelper instance = null;

    public static String subscriptionKey = "subscription";

    private PhoneStateSimHelper() {
        this.firstSimSlot = 0;
        this.secondSimSlot = 1;

        // These ObjectFactory fields are static and shared; every helper constructor here writes 0
        // and 1 into them.
        ObjectFactory.firstSlot = 0;
        ObjectFactory.secondSlot = 1;
    }

    public static synchronized PhoneStateSimHelper getInstance() {
        if (instance == null) {
            instance = new PhoneStateSimHelper();
        }

        return instance;

    }

    @Override
    public void listenPhoneState(PhoneStateListener listener, int events, int slotId) {
        ObjectFactory.listenPhoneState(listener, events, slotId, getTelephonyManager(slotId),
                "listenWithCheck");
    }
}
