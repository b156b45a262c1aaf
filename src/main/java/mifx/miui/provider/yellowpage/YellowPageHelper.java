package mifx.miui.provider.yellowpage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import com.miui.yellowpage.service.NetworkLocator;
import com.miui.yellowpage.service.YellowPageUrls;

import mifx.miui.provider.yellowpage.model.NumberedCategory;
import mifx.miui.provider.yellowpage.model.ProviderInfo2;
import mifx.miui.provider.yellowpage.model.SitePhone;
import mifx.miui.provider.yellowpage.model.YellowPageSite;
import mifx.miui.provider.yellowpage.request.JsonRequest;
import mifx.miui.provider.yellowpage.utils.ThreadPoolHelper;
import mifx.miui.provider.yellowpage.utils.YellowPageDao;
import mifx.miui.telephony.PhoneNumberUtils2;

/**
 * Number lookups over the yellowpage provider: a number belongs to a yellow page site (through
 * phone_lookup) or carries a category mark (call_mark).
 */
public class YellowPageHelper {
    /**
     * Call mark type of a number the cloud lists as spam; it stands as a mobile site phone.
     */
    private static final int MARK_TYPE_ANTISPAM = 2;

    public static boolean isYellowPageAvailable(Context context) {
        return context.getPackageManager().resolveContentProvider("com.miui.mmslite.yellowpage", 0) != null;
    }

    public static boolean isYellowPageNumber(Context context, String number) {
        return findSiteId(context, number) > 0;
    }

    public static String normalizeNumber(Context context, String number) {
        return PhoneNumberUtils2.normalizeNumber(number);
    }

    /**
     * Yellow page types: 1 built in, 2 hot, 3 cached from a lookup.
     */
    public static int toType(int hot, int builtIn) {
        return builtIn != 0 ? 1 : hot != 0 ? 2 : 3;
    }

    /**
     * The area code of where the device is now, from the network location.
     */
    public static String getAreaCode(Context context) {
        return new NetworkLocator(context).getCurrentAreaCode();
    }

    /**
     * The stored site phone of the number; when there is none the cloud is asked, at once when
     * sync, else on a pool thread for later lookups.
     */
    public static SitePhone lookupNumber(Context context, String number, boolean sync) {
        SitePhone phone = findSitePhone(context, number, sync);
        if (phone == null && !sync && !TextUtils.isEmpty(number)) {
            ThreadPoolHelper.execute(new NumberRunnable(context, number));
        }
        return phone;
    }

    /**
     * Asks the cloud for the number's site and stores it as a cached yellow page, to be kept up to
     * date; the number is recorded as asked either way.
     */
    public static void handleNumber(Context context, String number) {
        YellowPageSite site = findYellowPageSite(context, number);
        ContentValues values = new ContentValues();
        values.put("number", number);
        values.put("query_status", 1);
        context.getContentResolver().insert(NumberQueries.CONTENT_URI, values);
        if (site != null) {
            YellowPageDao.insert(context, site);
            values = new ContentValues();
            values.put("number", number);
            values.put("update_time", System.currentTimeMillis());
            context.getContentResolver().insert(NumberUpdateContract.CONTENT_URI, values);
        }
    }

    /**
     * The site the cloud gives for the number, null when it knows none or cannot be reached.
     */
    public static YellowPageSite findYellowPageSite(Context context, String number) {
        JsonRequest request = new JsonRequest(context, YellowPageUrls.searchUrl());
        request.addParam("phone", number);
        if (request.getStatus() != 0 || TextUtils.isEmpty(request.getResponse())) {
            return null;
        }
        return YellowPageSite.fromJson(request.getResponse());
    }

    /**
     * The phone of the site that holds the number, else a spam-marked number as a mobile phone;
     * null when neither is stored, after asking the cloud when queryCloud.
     */
    public static SitePhone findSitePhone(Context context, String number, boolean queryCloud) {
        if (TextUtils.isEmpty(number)) {
            return null;
        }
        if (queryCloud && findSiteId(context, number) <= 0) {
            handleNumber(context, number);
        }
        YellowPageSite site = findLocalSite(context, number);
        SitePhone phone = site == null ? null : site.findPhone(context, number);
        if (phone == null) {
            Cursor cursor = context.getContentResolver().query(Uri.withAppendedPath(CallMarkContract.NUMBER_URI, number),
                    new String[] {"pid"}, "type=?", new String[] {String.valueOf(MARK_TYPE_ANTISPAM)}, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        NumberedCategory category = findNumberedCategory(context, number);
                        String name = category == null ? null : category.getCategoryName();
                        phone = new SitePhone(0, name, name, number, normalizeNumber(context, number),
                                MARK_TYPE_ANTISPAM, cursor.getInt(0), 0, true, null, null);
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        return phone;
    }

    /**
     * The category of the number's latest mark, null when it has none or the category is unknown.
     */
    public static NumberedCategory findNumberedCategory(Context context, String number) {
        if (TextUtils.isEmpty(number)) {
            return null;
        }
        long cid = -1;
        Cursor cursor = context.getContentResolver().query(Uri.withAppendedPath(CallMarkContract.NUMBER_URI, number),
                new String[] {"cid"}, null, null, "_id DESC");
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    cid = cursor.getLong(0);
                }
            } finally {
                cursor.close();
            }
        }
        NumberedCategory category = null;
        cursor = context.getContentResolver().query(AntispamCategoryContract.CONTENT_URI, new String[] {"names", "type"},
                "cid=?", new String[] {String.valueOf(cid)}, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    category = new NumberedCategory((int) cid, cursor.getString(0), cursor.getInt(1), number, 0, false);
                }
            } finally {
                cursor.close();
            }
        }
        return category;
    }

    public static ProviderInfo2 getProviderInfo(Context context, int pid) {
        Cursor cursor = context.getContentResolver().query(ProviderContract.CONTENT_URI, new String[] {"name", "icon_big", "icon"},
                "pid=?", new String[] {String.valueOf(pid)}, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    return new ProviderInfo2(pid, cursor.getString(0), toBitmap(cursor.getBlob(1)), toBitmap(cursor.getBlob(2)));
                }
            } finally {
                cursor.close();
            }
        }
        return ProviderInfo2.DEFAULT_PROVIDER;
    }

    private static Bitmap toBitmap(byte[] bytes) {
        return bytes == null ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    private static long findSiteId(Context context, String number) {
        long yid = 0;
        if (!TextUtils.isEmpty(number)) {
            Cursor cursor = context.getContentResolver().query(Uri.withAppendedPath(PhoneLookupContract.CONTENT_URI, number),
                    new String[] {"yid"}, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        yid = cursor.getLong(0);
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        return yid;
    }

    private static YellowPageSite findLocalSite(Context context, String number) {
        long yid = findSiteId(context, number);
        YellowPageSite site = null;
        if (yid > 0) {
            Cursor cursor = context.getContentResolver().query(YellowPageContract.CONTENT_URI, new String[] {"content"},
                    "yid=?", new String[] {String.valueOf(yid)}, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        site = YellowPageSite.fromJson(cursor.getString(0));
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        return site;
    }
}
