package com.android.mms.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.preference.Preference;
import android.text.TextUtils;
import android.util.AttributeSet;

/**
 * The row of one SIM card: its name as the title, its number as the summary and its color as the
 * icon, read from a GetSimInfo.
 */
public class AdvancedEditorPreference extends Preference {
    /** Where the row reads its SIM's name, number and color. */
    public interface GetSimInfo {
        String getSimName(int slotId);

        String getSimNumber(int slotId);

        int getSimColor(int slotId);
    }

    private GetSimInfo mSimInfo;
    private int mSlotId = -1;
    private boolean mBinding;

    public AdvancedEditorPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(GetSimInfo simInfo, int slotId) {
        mSimInfo = simInfo;
        mSlotId = slotId;
        notifyChanged();
    }

    /** Takes the SIM's details again from simInfo and redraws the row. */
    public void setNotifyChange(GetSimInfo simInfo) {
        mSimInfo = simInfo;
        notifyChanged();
    }

    public int getSlotId() {
        return mSlotId;
    }

    /** Reads the SIM's details again and redraws the row. */
    @Override
    public void notifyChanged() {
        bindSimInfo();
        super.notifyChanged();
    }

    private void bindSimInfo() {
        // Setting the title, summary and icon notifies again, which must not read them anew.
        if (mSimInfo == null || mBinding) {
            return;
        }
        mBinding = true;
        String name = mSimInfo.getSimName(mSlotId);
        if (!TextUtils.isEmpty(name)) {
            setTitle(name);
        }
        setSummary(mSimInfo.getSimNumber(mSlotId));
        setIcon(new ColorDrawable(mSimInfo.getSimColor(mSlotId)));
        mBinding = false;
    }
}
