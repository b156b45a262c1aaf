/*
 * Carries a sync type plus counts of days and of dirty messages, contacts, images and notes across
 * process boundaries as a Parcelable. writeToParcel and the Parcel constructor handle the same six
 * ints in the same order, so adding or moving a field means changing both together. CREATOR is an
 * AccountStateHelper set once in the static initializer.
 */
package com.xiaomi.mmslite.xmsf.account.model;

import android.os.Parcel;
import android.os.Parcelable;

public class SyncStatus implements Parcelable {
    public static final Creator<SyncStatus> CREATOR;
    private int days;
    private int dirtyContactCount;
    private int dirtyImagesCount;
    private int dirtyMmsCount;
    private int dirtyNotesCount;
    private int mType;

    static {
        CREATOR = new AccountStateHelper();
    }

    public SyncStatus(int type, int days, int dirtyMmsCount, int dirtyContactCount, int dirtyImagesCount, int dirtyNotesCount) {
        this.mType = type;
        this.days = days;
        this.dirtyMmsCount = dirtyMmsCount;
        this.dirtyContactCount = dirtyContactCount;
        this.dirtyImagesCount = dirtyImagesCount;
        this.dirtyNotesCount = dirtyNotesCount;
    }

    /**
     * Type 1 means master and type 2 means sub. Any other value makes both checks false and leaves
     * the type word out of toString.
     */
    public boolean isMaster() {
        return this.mType == 1;
    }

    public boolean isSub() {
        return this.mType == 2;
    }

    /**
     * Only days and the dirty MMS count have getters; the other counts are reachable only through
     * the parcel and toString.
     */
    public int getDays() {
        return this.days;
    }

    public int getDirtyMmsCount() {
        return this.dirtyMmsCount;
    }

    /**
     * Returning 0 declares that the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.mType);
        dest.writeInt(this.days);
        dest.writeInt(this.dirtyMmsCount);
        dest.writeInt(this.dirtyContactCount);
        dest.writeInt(this.dirtyImagesCount);
        dest.writeInt(this.dirtyNotesCount);
    }

    public SyncStatus(Parcel in) {
        this.mType = in.readInt();
        this.days = in.readInt();
        this.dirtyMmsCount = in.readInt();
        this.dirtyContactCount = in.readInt();
        this.dirtyImagesCount = in.readInt();
        this.dirtyNotesCount = in.readInt();
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("type = ");
        if (this.mType == 1) {
            b.append("master");
        } else if (this.mType == 2) {
            b.append("sub");
        }
        // days is printed only when it is positive, while the four dirty counts are always
        // appended.
        if (this.days > 0) {
            b.append("days =  ");
            b.append(this.days);
        }
        b.append("Dirty mms Count = ").append(this.dirtyMmsCount);
        b.append("Dirty contact Count = ").append(this.dirtyContactCount);
        b.append("Dirty images Count = ").append(this.dirtyImagesCount);
        b.append("Dirty Notes Count = ").append(this.dirtyNotesCount);
        return b.toString();
    }
}
