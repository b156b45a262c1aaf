package com.xiaomi.mmslite.xmsf.account.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * SyncStatus's parcel creator.
 */
class AccountStateHelper implements Parcelable.Creator<SyncStatus> {
    @Override
    public SyncStatus createFromParcel(Parcel in) {
        return new SyncStatus(in);
    }

    @Override
    public SyncStatus[] newArray(int size) {
        return new SyncStatus[size];
    }
}
