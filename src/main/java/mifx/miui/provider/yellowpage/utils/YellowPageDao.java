/*
 * Writes yellow page sites to the content provider at YellowPageContract.CONTENT_URI, matching
 * rows by the yid column. Single and batch inserts share toContentValues, so both store the same
 * columns. Batch inserts and deletes each go through applyBatch as one call to the hard-coded
 * provider authority.
 */
package mifx.miui.provider.yellowpage.utils;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.Iterator;

import mifx.miui.provider.yellowpage.YellowPageContract;
import mifx.miui.provider.yellowpage.YellowPageHelper;
import mifx.miui.provider.yellowpage.model.YellowPageSite;

public class YellowPageDao {
    /**
     * Removes every row whose yid matches, passed as a string selection argument; when no row
     * matches, nothing is deleted.
     */
    public static void deleteByYid(Context context, long yid) {
        ContentResolver contentResolver = context.getContentResolver();
        String strYid = String.valueOf(yid);
        contentResolver.delete(YellowPageContract.CONTENT_URI, "yid=?", new String[] { strYid });
    }

    public static void insert(Context context, YellowPageSite yp) {
        ContentValues values = toContentValues(yp);
        context.getContentResolver().insert(YellowPageContract.CONTENT_URI, values);
    }

    /**
     * Turns the hot and built-in flags into 1 or 0 for YellowPageHelper.toType; for example, a hot
     * site that is not built in gives toType(1, 0). update_time is read on each call, so sites in
     * one batch can get different times.
     */
    private static ContentValues toContentValues(YellowPageSite yp) {
        int i = 1;

        int isHot = yp.isHot() ? i : 0;
        int isBuiltIn = yp.isBuiltIn() ? i : 0;
        long updated = System.currentTimeMillis();
        ContentValues values = new ContentValues();
        values.put("yid", Long.valueOf(yp.getId()));
        values.put("content", yp.getRawJson());
        values.put("hotCatId", yp.getHotCatId());
        values.put("hotSort", Integer.valueOf(yp.getHotSort()));
        values.put("type", Integer.valueOf(YellowPageHelper.toType(isHot != 0 ? i : 0, isBuiltIn != 0 ? i : 0)));
        values.put("update_time", Long.valueOf(updated));
        return values;
    }

    /**
     * Builds one insert per site in list order and applies them together; an empty list sends an
     * empty batch, and the batch results are discarded.
     */
    public static void insertBatch(Context context, ArrayList<YellowPageSite> yps) {
        ArrayList<ContentProviderOperation> operations = new ArrayList(yps.size());
        Iterator<YellowPageSite> it = yps.iterator();
        while (it.hasNext()) {
            ContentValues values = toContentValues((YellowPageSite) it.next());
            operations.add(ContentProviderOperation.newInsert(YellowPageContract.CONTENT_URI).withValues(values).build());
        }
        applyBatch(context, "com.miui.mmslite.yellowpage", operations);
    }

    /**
     * Each Integer is widened to long and turned into a string selection argument, so elements
     * must be non-null.
     */
    public static void deleteBatch(Context context, ArrayList<Integer> yids) {

        ArrayList<ContentProviderOperation> operations = new ArrayList(yids.size());
        Iterator it = yids.iterator();
        while (it.hasNext()) {
            String[] selectionArgs = new String[]{String.valueOf((long) ((Integer) it.next()).intValue())};
            operations.add(ContentProviderOperation.newDelete(YellowPageContract.CONTENT_URI).withSelection("yid=?", selectionArgs).build());
        }
        applyBatch(context, "com.miui.mmslite.yellowpage", operations);
    }

    /**
     * Returns the provider's results, one per operation in order, or null after a RemoteException
     * or OperationApplicationException, which are only printed.
     */
    public static ContentProviderResult[] applyBatch(Context context, String authority, ArrayList<ContentProviderOperation> operations) {
        ContentResolver resolver = context.getContentResolver();
        ContentProviderResult[] contentProviderResults = null;
        try {
            contentProviderResults = resolver.applyBatch(authority, operations);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e2) {
            e2.printStackTrace();
        }
        return contentProviderResults;
    }
}
