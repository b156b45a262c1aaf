/*
 * Decodes the default avatar image into a Bitmap, letting ContactPhotoManager choose the resource
 * from the business and blacklisted flags.
 */
package com.android.contacts.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.android.contacts.ContactPhotoManager;

public class ContactBadgeUtil {
    private static final String TAG = "ContactBadgeUtil";

    public static Bitmap loadDefaultAvatarPhoto(Context context, boolean isBusiness, boolean blacklisted) {
        return BitmapFactory.decodeResource(context.getResources(), ContactPhotoManager.getDefaultAvatarResId(isBusiness, blacklisted));
    }
}
