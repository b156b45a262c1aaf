package mifx.miui.msim.provider;

import app.context.AppContext;

public class SimInfoUtils {

    /**
     * The 1-based local SMS sim id of the slot that holds the SIM with this serial, or -1.
     */
    public static int getSlotBySerial(String serial) {
        SimInfo info = SimInfo.getSimInfoByIccId(AppContext.getAppContext(), serial);
        return info == null ? -1 : info.slotId + 1;
    }
}
