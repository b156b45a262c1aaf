package com.android.contacts.msim;

import android.content.Context;
import android.widget.ImageView;

/**
 * SIM names, icons and ids as the contact screens show them.
 */
public abstract class BaseSimInfo {

    public abstract void updateSimInfo(Context context);

    public abstract String getSimOperatorName(Context context, int slotId);

    public abstract String getStrippedSimOperatorName(Context context, int slotId);

    public abstract void bindSimInfo(Context context, int simId, int accountType, ImageView simIcon);

    public abstract long getSimIdBySlot(int slot);
}
