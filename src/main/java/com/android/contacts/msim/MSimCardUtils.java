package com.android.contacts.msim;

import app.context.AppContext;
import mifx.miui.msim.MsimMiuiUtils;
import mifx.miui.msim.manager.DualSimManager;

public class MSimCardUtils implements IMSimCardUtils {

    private static MSimCardUtils sInstance;

    public static synchronized MSimCardUtils getInstance() {
        if (sInstance == null) {
            sInstance = new MSimCardUtils();
        }
        return sInstance;
    }

    @Override
    public int getSimSlotId1() {
        return MsimMiuiUtils.SLOT_ZERO;
    }

    @Override
    public int getSimSlotId2() {
        return MsimMiuiUtils.SLOT_ONE;
    }

    /**
     * True when both slots hold a SIM card.
     */
    @Override
    public boolean hasDualSimCards() {
        return DualSimManager.getInstance(AppContext.getAppContext()).getInsertedSimCount() == 2;
    }
}
