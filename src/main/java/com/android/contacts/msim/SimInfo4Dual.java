/*
 * Keeps one shared instance that caches, per SIM slot, the display name and SIM id read from
 * DualSimManager, and answers name, id and icon lookups from those cached values. updateSimInfo
 * fills the static cache and must run before the getters; until then they see null names and zero
 * ids. Slot numbers come from MSimCardUtils. Each lookup compares its argument against slot 1
 * first, then slot 2, and falls back to a default when neither matches.
 */
package com.android.contacts.msim;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.android.contacts.ContactsUtils;
import com.miui.mmslite.R;

import mifx.miui.msim.manager.DualSimManager;

public class SimInfo4Dual extends BaseSimInfo {

    private static final int SIM_OPERATOR_NAME_MAX_LENGTH = 4;

    private static SimInfo4Dual mInstance;

    private static IMSimCardUtils mMSimCardUtils;

    private static String sDisplayName1;
    private static String sDisplayName2;

    private static int sSimId1;
    private static int sSimId2;

    private SimInfo4Dual() {
    }

    /**
     * Creates the instance and the MSimCardUtils helper together under the class lock, so
     * mMSimCardUtils is set before any instance method can run.
     */
    public static synchronized BaseSimInfo getInstance() {
        if (mInstance == null) {
            mInstance = new SimInfo4Dual();
            mMSimCardUtils = MSimCardUtils.getInstance();
        }

        return mInstance;
    }

    @Override
    public void updateSimInfo(Context context) {
        // Overwrites all four cached values on each call, so call it again after SIM state changes
        // for later lookups to see current names and ids.
        DualSimManager dualSimManager = DualSimManager.getInstance(context);
        final int slotId1 = mMSimCardUtils.getSimSlotId1();
        final int slotId2 = mMSimCardUtils.getSimSlotId2();
        sDisplayName1 = dualSimManager.getDisplayName(slotId1);
        sDisplayName2 = dualSimManager.getDisplayName(slotId2);
        sSimId1 = dualSimManager.getSimIdBySlotId(slotId1);
        sSimId2 = dualSimManager.getSimIdBySlotId(slotId2);
    }

    @Override
    public String getSimOperatorName(Context context, int subId) {
        String simDisplayName = "";
        if (mMSimCardUtils.getSimSlotId1() == subId) {
            simDisplayName = sDisplayName1;
        } else if (mMSimCardUtils.getSimSlotId2() == subId) {
            simDisplayName = sDisplayName2;
        }

        // Covers a slot with no cached name (null or empty) and a subId that matches neither slot.
        // For example, subId 1 formats account_sim2 with the argument 2.
        if (TextUtils.isEmpty(simDisplayName)) {
            simDisplayName = context.getResources().getString(R.string.account_sim2, subId + 1);
        }
        return simDisplayName;
    }

    @Override
    public String getStrippedSimOperatorName(Context context, int subId) {
        String simOpName = getSimOperatorName(context, subId);
        // English names have their spaces turned into line breaks. Other names are cut to 4
        // characters, so a 6-character name keeps only its first 4.
        if (ContactsUtils.isEnglishLanguage()) {
            simOpName = simOpName.replace(" ", "\n");
        } else if (simOpName.length() > SIM_OPERATOR_NAME_MAX_LENGTH) {
            simOpName = simOpName.substring(0, SIM_OPERATOR_NAME_MAX_LENGTH);
        }

        return simOpName;
    }

    @Override
    public void bindSimInfo(Context context, int slotId, int accountType, ImageView simIcon) {
        // Account type 10 hides the icon, the same as when there are not two SIM cards.
        if (mMSimCardUtils.hasDualSimCards() && 10 != accountType) {
            simIcon.setVisibility(View.VISIBLE);
            // The incoming value is matched against the cached SIM ids, not slot numbers. An
            // unknown id maps to -1, which shows the simx icon unless a slot number is itself -1.
            final int sloId = getSimSlotById(slotId);
            if (mMSimCardUtils.getSimSlotId1() == sloId) {
                simIcon.setImageResource(R.drawable.sim1);
            } else if (mMSimCardUtils.getSimSlotId2() == sloId) {
                simIcon.setImageResource(R.drawable.sim2);
            } else {
                simIcon.setImageResource(R.drawable.simx);
            }
        } else {
            simIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public long getSimIdBySlot(int slot) {
        if (mMSimCardUtils.getSimSlotId1() == slot) {
            return sSimId1;
        } else if (mMSimCardUtils.getSimSlotId2() == slot) {
            return sSimId2;
        }

        // -1 is returned for a slot that matches neither slot 1 nor slot 2.
        return -1;
    }

    private int getSimSlotById(int simId) {
        if (sSimId1 == simId) {
            return mMSimCardUtils.getSimSlotId1();
        } else if (sSimId2 == simId) {
            return mMSimCardUtils.getSimSlotId2();
        }

        return -1;
    }

}
