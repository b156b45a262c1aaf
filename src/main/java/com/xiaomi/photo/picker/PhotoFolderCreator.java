/*
 * Rebuilds PhotoItem objects from a Parcel through the PhotoItem parcel constructor, and allocates
 * typed arrays for them.
 */
package com.xiaomi.photo.picker;

import android.os.Parcel;
import android.os.Parcelable;

final class PhotoFolderCreator implements Parcelable.Creator<PhotoItem> {
    public PhotoItem createFromParcel(Parcel in) {
        return new PhotoItem(in);
    }

    public PhotoItem[] newArray(int size) {
        return new PhotoItem[size];
    }
}
