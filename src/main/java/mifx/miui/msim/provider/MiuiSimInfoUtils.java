package mifx.miui.msim.provider;

import app.context.AppContext;

public class MiuiSimInfoUtils {

    /**
     * The sim id of the SIM with this ICCID, or -1 when none is inserted.
     */
    public static int getSimIdByIccId(String iccId) {
        SimInfo info = SimInfo.getSimInfoByIccId(AppContext.getAppContext(), iccId);
        return info == null ? -1 : (int) info.simId;
    }
}
