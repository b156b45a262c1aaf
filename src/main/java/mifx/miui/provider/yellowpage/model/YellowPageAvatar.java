/*
 * Avatar image whose data string is a phone number, a yid or a ready name, depending on its
 * YellowPageAvatarFormat. getName resolves that data once into cachedName and returns its SHA
 * hash; for the number and yid formats it queries PhoneLookupContract. getUrl calls getName first
 * so cachedName is filled, then builds a photo or thumbnail URL from it through AvatarUrls.
 */
package mifx.miui.provider.yellowpage.model;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import mifx.miui.provider.yellowpage.PhoneLookupContract;
import mifx.miui.provider.yellowpage.request.AvatarUrls;
import mifx.miui.util.CryptoUtils;

public class YellowPageAvatar extends Image {
    private YellowPageAvatarFormat format2;
    private Context mContext;
    /**
     * Resolved lookup result; it stays empty when a query finds nothing, so the next getName call
     * queries again.
     */
    private String cachedName;

    public YellowPageAvatar(Context context, String data, YellowPageAvatarFormat format) {
        super(data);
        this.mContext = context;
        this.format2 = format;
    }

    @Override
    public String getUrl() {
        // Called only for its side effect of filling cachedName before it is used below.
        getName();
        // PHOTO_YID, PHOTO_NUMBER and PHOTO_NAME give a photo URL; every other format, null
        // included, gives a thumbnail URL.
        return format2 != YellowPageAvatarFormat.PHOTO_YID && format2 != YellowPageAvatarFormat.PHOTO_NUMBER && format2 != YellowPageAvatarFormat.PHOTO_NAME?
                AvatarUrls.getThumbnailUrl(mContext, cachedName): AvatarUrls.getPhotoUrl(mContext, cachedName);
    }

    @Override
    public boolean equals(Object o) {
        if(o != this) {
            if (o instanceof YellowPageAvatar) {
                YellowPageAvatar avatar = (YellowPageAvatar) o;
                // Two avatars match only if both format and raw data agree, so the same number as
                // photo and as thumbnail are not equal.
                return format2 != avatar.format2? false: TextUtils.equals(mUrl, avatar.mUrl);
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    @Override
    public String getName() {
        String name = mUrl;
        if(TextUtils.isEmpty(cachedName)) {
            // Number formats query by number and yid formats by yid; the name formats, or a null
            // format, use the raw data itself as the name.
            if(format2 != YellowPageAvatarFormat.THUMBNAIL_NUMBER && format2 != YellowPageAvatarFormat.PHOTO_NUMBER) {
                if(format2 != YellowPageAvatarFormat.PHOTO_YID && format2 != YellowPageAvatarFormat.THUMBNAIL_YID) {
                    cachedName = name;
                } else {
                    cachedName = queryByYid(mContext, mUrl, format2);
                }
            } else {
                cachedName = queryByNumber(mContext, mUrl, format2);
            }
        }
        return CryptoUtils.sha(cachedName);
    }

    private static String queryByNumber(Context context, String number, YellowPageAvatarFormat format) {
        String ret = null;
        // The format only picks which single column is read; the number becomes the last path
        // segment of the lookup URI.
        String uriString = format == YellowPageAvatarFormat.PHOTO_NUMBER? "photo_url": "thumbnail_url";
        Cursor cursor = context.getContentResolver().query(Uri.withAppendedPath(PhoneLookupContract.CONTENT_URI, number), new String[]{uriString}, null, null, null);
        if(cursor != null) {
            try{
                if(cursor.moveToFirst()) {
                    ret = cursor.getString(0);
                }
            } finally {
                cursor.close();
            }
        }
        return ret;
    }

    private static String queryByYid(Context context, String yid, YellowPageAvatarFormat format) {
        String ret = null;
        String[] fields;
        String uriString = format == YellowPageAvatarFormat.PHOTO_YID? "photo_url": "thumbnail_url";
        fields = new String[]{uriString};
        // Unlike queryByNumber, the yid goes into a selection argument on the base URI.
        Cursor cursor = context.getContentResolver().query(PhoneLookupContract.CONTENT_URI, fields, "yid = ?", new String[]{yid}, null);

        if(cursor != null) {
            try {
                if(cursor.moveToFirst()) {
                    ret = cursor.getString(0);
                }
            } finally {
                cursor.close();
            }
        }
        return ret;
    }
}
