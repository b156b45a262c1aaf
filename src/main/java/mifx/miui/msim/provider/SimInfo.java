package mifx.miui.msim.provider;

import android.content.Context;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import java.util.List;

/**
 * One SIM card known to the system, read from the platform's active subscriptions: simId is the
 * subscription id, slotId and mSlot the slot that holds it, mDisplayName the name the user sees,
 * mColor the color it is shown in.
 * Each lookup returns null when no active subscription matches.
 */
public class SimInfo {
    public long simId;
    public int slotId;
    public int mSlot;
    public String mDisplayName;
    public int mColor;

    private SimInfo(SubscriptionInfo info) {
        simId = info.getSubscriptionId();
        slotId = mSlot = info.getSimSlotIndex();
        mDisplayName = info.getDisplayName() == null ? null : info.getDisplayName().toString();
        mColor = info.getIconTint();
    }

    private static SimInfo of(SubscriptionInfo info) {
        return info == null ? null : new SimInfo(info);
    }

    public static SimInfo getSimInfoBySlot(Context context, int slotId) {
        return of(SubscriptionManager.from(context).getActiveSubscriptionInfoForSimSlotIndex(slotId));
    }

    public static SimInfo getSimInfo(Context context, int slotId) {
        return getSimInfoBySlot(context, slotId);
    }

    public static SimInfo getBySlotId(Context context, int slotId) {
        return getSimInfoBySlot(context, slotId);
    }

    public static SimInfo getSimInfoBySimId(Context context, int simId) {
        return of(SubscriptionManager.from(context).getActiveSubscriptionInfo(simId));
    }

    /**
     * iccId is what the adapters' getIccIdBySlot gives: the subscriber id (IMSI) when there is
     * one, else the SIM serial number, which is the ICCID.
     */
    public static SimInfo getSimInfoByIccId(Context context, String iccId) {
        List<SubscriptionInfo> infos = SubscriptionManager.from(context).getActiveSubscriptionInfoList();
        if (iccId == null || infos == null) {
            return null;
        }
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        for (SubscriptionInfo info : infos) {
            if (iccId.equals(info.getIccId())
                    || iccId.equals(tm.createForSubscriptionId(info.getSubscriptionId()).getSubscriberId())) {
                return new SimInfo(info);
            }
        }
        return null;
    }

    public static SimInfo getByIccId(Context context, String iccId) {
        return getSimInfoByIccId(context, iccId);
    }

    /**
     * The slot that holds the SIM, or -1 when it is not inserted.
     */
    public static int getSlotIdBySimId(Context context, int simId) {
        SimInfo info = getSimInfoBySimId(context, simId);
        return info == null ? -1 : info.slotId;
    }
}
