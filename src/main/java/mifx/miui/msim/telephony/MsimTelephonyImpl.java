/*
 * Singleton subclass that numbers subscriptions 0 and 1, so toLocalSimId is the identity on those
 * two values. It chooses a per-slot MMS feature name and registers phone-state listeners directly
 * on the shared manager. It also reports whether multi-SIM is enabled, falling back to false when
 * the reflective call fails.
 */
package mifx.miui.msim.telephony;

import android.telephony.PhoneStateListener;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;

import mifx.miui.msim.DualSimModels;
import mifx.miui.msim.util.ReflectUtils;

public class MsimTelephonyImpl extends MsimTelephonyBase {

    private static MsimTelephonyImpl instance = null;
    public static String subscriptionExtraKey = "subscription";
    private static String mmsFeatureSub1 = "enableMMS";
    private static String mmsFeatureSub2 = "enableMMS_sub2";

    private MsimTelephonyImpl() {
        // These ids replace the base defaults 1 and 2. The constructor also writes the delegate's
        // static firstSlot and secondSlot, which MsimIntentTelephony writes too.
        sub1Id = 0;
        sub2Id = 1;
        MsimMiuiUtilsDelegate.firstSlot = 0;
        MsimMiuiUtilsDelegate.secondSlot = 1;
    }

    static {
        // When DualSimModels reports the MT7TL00 model, the two feature names are set to
        // "enableMMS" and "enableMMS_sub2".
        if (DualSimModels.isModelMT7TL00()) {
            mmsFeatureSub1 = "enableMMS";
            mmsFeatureSub2 = "enableMMS_sub2";
        }
    }

    public static synchronized MsimTelephonyImpl getInstance() {
        if (instance == null) {
            instance = new MsimTelephonyImpl();
        }
        return instance;
    }
    @Override
    public String getMmsFeatureName(int slotId) {
        String feature = "enableMMS";
        // Slot 0 gets mmsFeatureSub1 and slot 1 gets mmsFeatureSub2, while any other id gets
        // "enableMMS". For example, slot 1 gives "enableMMS_sub2" under the initial values.
        if (slotId == 0) {
            feature = mmsFeatureSub1;
        } else if (slotId == 1) {
            feature = mmsFeatureSub2;
        }
        return feature;
    }

    @Override
    public void listenPhoneState(PhoneStateListener listener, int events, int subId) {
        Object phoneManager = getTelephonyManager(subId);
        try {
            // Calls listen(listener, events) directly instead of going through the delegate as the
            // base class does; subId only chooses the manager, and every slot shares that manager.
            ReflectUtils.invokeMethod(phoneManager, "listen", new Class[] {PhoneStateListener.class, int.class},
                    new Object[] {listener, events});
        } catch (IllegalArgumentException e) {
            throw new RuntimeException(e);
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    public boolean isMultiSimEnabled() {
        Object telephonyMgr = getTelephonyManager(0);
        Boolean isMultiSimEnabled = null;
        try {
            // Reflection failures of this call are logged and leave the value null, which the
            // check below turns into false.
            isMultiSimEnabled = (Boolean) ReflectUtils.invokeMethod(telephonyMgr, "isMultiSimEnabled", null, null);
        } catch (IllegalArgumentException e) {
            Log.e("MsimMiuiUtils", " request isMultiSimEnabled failed! ", e);
        } catch (NoSuchMethodException e) {
            Log.e("MsimMiuiUtils", " request isMultiSimEnabled failed! ", e);
        } catch (InvocationTargetException e) {
            Log.e("MsimMiuiUtils", " request isMultiSimEnabled failed! ", e);
        } catch (IllegalAccessException e) {
            Log.e("MsimMiuiUtils", " request isMultiSimEnabled failed! ", e);
        }

        if (isMultiSimEnabled == null) {
            return false;
        }
        Log.d("MsimMiuiUtils", "isMultiSimEnabled: " + isMultiSimEnabled.booleanValue());
        return isMultiSimEnabled;
    }
}
