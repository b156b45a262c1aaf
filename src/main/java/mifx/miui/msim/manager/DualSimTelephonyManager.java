/*
 * Implements SimTelephonyApi for two-slot devices by passing each per-slot query to the
 * MsimMiuiUtils singleton. SimInfo supplies the display name and color. The only state is the
 * context, which is used for SimInfo reads, the device-id fallback and the call-log query.
 * getPhoneCount is fixed at 2, and no method here checks the slot range, so an out-of-range slot
 * gets whatever the delegate returns.
 */
package mifx.miui.msim.manager;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.telephony.PhoneStateListener;
import android.text.TextUtils;
import android.util.Log;

import ixtavex.android.provider.TelephonyCompat;

import com.xiaomi.common.library.debug.DebugException;
import com.miui.startup.device.DeviceIdUtil;

import mifx.miui.msim.MsimMiuiUtils;
import mifx.miui.msim.provider.SimInfo;
import mifx.miui.telephony.exception.IllegalDeviceException;

class DualSimTelephonyManager implements SimTelephonyApi {
    private Context mContext;

    public DualSimTelephonyManager(Context context) {
        mContext = context;
    }

    @Override
    public int getPhoneCount() {
        return 2;
    }

    @Override
    public String getSimOperator(int slotId) {
        return MsimMiuiUtils.getInstance().getSimOperator(slotId);
    }

    @Override
    public String getSimOperatorName(int slotId) {
        return MsimMiuiUtils.getInstance().getOperatorNameBySlot(slotId);
    }

    @Override
    public String getNetworkOperator(int slotId) {
        // This uses the same getOperatorNameBySlot call as getSimOperatorName, so both methods
        // return the same value for a given slot.
        return MsimMiuiUtils.getInstance().getOperatorNameBySlot(slotId);
    }

    @Override
    public String getLine1Number(int slotId) {
        return MsimMiuiUtils.getInstance().getSimSerialBySlot(slotId);
    }

    @Override
    public int getSimState(int slotId) {
        // The int returned is whatever getColorBySlot gives for the slot, passed on unchanged.
        return MsimMiuiUtils.getInstance().getColorBySlot(slotId);
    }

    @Override
    public String getDeviceId2(int slotId) {
        String s = MsimMiuiUtils.getInstance().getDeviceId(slotId);
        // An empty or null per-slot device id falls back to the device-wide id from DeviceIdUtil.
        return TextUtils.isEmpty(s) ? DeviceIdUtil.getIMEI(mContext) : s;
    }

    @Override
    public String getRequiredSimId(int slotId)
            throws IllegalDeviceException {
        // Unlike getSimId, this method fails hard instead of passing through a null or empty
        // ICCID.
        String iccId = MsimMiuiUtils.getInstance().getIccIdBySlot(slotId);

        if (TextUtils.isEmpty(iccId)) {
            throw new IllegalDeviceException("failed to get sim id");
        }

        return iccId;
    }

    @Override
    public String getSimId(int slotId) {
        return MsimMiuiUtils.getInstance().getIccIdBySlot(slotId);
    }

    @Override
    public boolean isSimInserted(int slotId) {
        // A SIM counts as inserted only when getSimId returns a non-empty ICCID; no SIM state
        // value is consulted.
        return !TextUtils.isEmpty(getSimId(slotId));
    }

    @Override
    public int getSimSlotState(int slotId) {
        // The context is passed because getSimIdForCalllog needs it.
        return MsimMiuiUtils.getInstance()
                        .getSimIdForCalllog(mContext, slotId);
    }

    @Override
    public String getDisplayName(int slotId) {
        // SimInfo is read fresh on every call rather than taken from DualSimManager's cache, and a
        // missing entry gives null.
        SimInfo simInfo = SimInfo.getSimInfo(mContext, slotId);
        return simInfo != null ? simInfo.mDisplayName : null;
    }

    @Override
    public int getColor(int slotId) {
        SimInfo simInfo = SimInfo.getSimInfo(mContext, slotId);
        // 0 stands for a slot with no SimInfo.
        return simInfo != null ? simInfo.mColor : 0;
    }

    @Override
    public int getDataState(int slotId) {
        return MsimMiuiUtils.getInstance().getSubIdBySlot(slotId);
    }

    @Override
    public int getCallState(int slotId) {
        return MsimMiuiUtils.getInstance().getSimStateBySlot(slotId);
    }

    @Override
    public void listen(PhoneStateListener listener, int events, int slotId) {
        MsimMiuiUtils.getInstance().listenPhoneState(listener, events, slotId);
    }

    @Override
    public boolean isNetworkRoaming(int slotId) {
        // The boolean comes from isSlotActive for the slot.
        return MsimMiuiUtils.getInstance().isSlotActive(slotId);
    }

    @Override
    public String getCarrierName(int slotId) {
        return MsimMiuiUtils.getInstance().getSubscriberIdBySlot(slotId);
    }

    @Override
    public boolean matchesSim(String number, int slotId) {
        return MsimMiuiUtils.getInstance()
                                   .isSimAvailableForNumber(number, slotId);
    }

    @Override
    public String getSubscriberId(int slotId) {
        return MsimMiuiUtils.getInstance().getPhoneNumberBySlot(slotId);
    }

    @Override
    public Uri addSmsToUri(ContentResolver resolver, Uri uri,
            String address, String body, String subject,
            Long date, boolean read, boolean deliveryReport, long threadId,
            int slotId) {

        // This logs at info level on every call, and the attached DebugException puts the caller's
        // stack trace in the log; SingleSimTelephonyManager logs the same message only when
        // verbose is set.
        Log.i("MsimMiuiTelephonyManager",
                "addMessageToUri  call Telephony.Sms.addMessageToUri which call sms insert...",
                new DebugException());

        // The TelephonyCompat overload takes the slot as an extra last argument, unlike the
        // platform Telephony.Sms.addMessageToUri used by the single-SIM class.
        return TelephonyCompat.addMessageToUri(resolver, uri, address, body,
                subject, date, read, deliveryReport, threadId, slotId);
    }
}
