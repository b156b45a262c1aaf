/*
 * Exposes finance report rows, which live in the SMS table marked with mx_type=10, through report
 * and report/<id> URIs. Queries, updates and deletes add that type filter, map the report URI onto
 * the SMS content URI with rewriteUri, and forward the call through SqliteWrapper and the content
 * resolver. Inserts can first look in the shared database helper for a duplicate report and update
 * it in place instead. Reads are limited to callers in SelectionUtils.ALLOWED_CALLERS. After a
 * successful write, finance sync is notified only when the caller is not the sync adapter and the
 * finance sync preference is on.
 */
package com.xiaomi.mms.providers;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SqliteWrapper;
import android.net.Uri;
import android.text.TextUtils;

import app.util.IoUtils;
import com.google.android.collect.Sets;
import com.miui.cloudservice.mms.UnsignedShorts;
import com.miui.cloudservice.util.CloudPreferences;
import com.xiaomi.mms.utils.MmsValueFilter;
import com.xiaomi.mms.utils.finance.store.FinanceCache;
import com.xiaomi.mms.utils.log.LogHelper;
import mifx.miui.lockpattern.PackageChecker;
import mifx.miui.provider.FinanceContract;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.regex.Pattern;

public class FinanceProvider extends ContentProvider {
   public static final String[] REPORT_COLUMNS;
   private static final String[] SMS_COLUMNS;
   private static final Set<String> SMS_COLUMN_SET;
   private static final Pattern ID_PATTERN;
   public static final Uri REPORT_URI;
   private static final HashSet<String> UPDATE_FILTER_COLUMNS;
   private static final UriMatcher URI_MATCHER;
   private MmsSmsDatabaseHelper dbHelper;

   static {
      REPORT_URI = Uri.withAppendedPath(FinanceContract.CONTENT_URI, "report");
      REPORT_COLUMNS = new String[]{"_id", "source", "mx_ex_field1", "mx_ex_field2", "bind_id", "date", "deleted", "sync_state", "marker", "mx_extension"};
      // Column names that fillValues hands to MmsValueFilter. An inserted report is reduced
      // against this set (through SMS_COLUMN_SET) before it reaches the SMS URI.
      SMS_COLUMNS = new String[]{"address", "date_sent", "protocol", "read", "seen", "reply_path_present", "service_center", "body", "thread_id", "mx_status", "sim_id", "disable_merge_local_key", "source", "bind_id", "deleted", "sync_state", "marker", "date", "mx_type", "mx_ex_field1", "mx_ex_field2", "mx_ex_field3", "mx_extension"};
      SMS_COLUMN_SET = Sets.newHashSet(SMS_COLUMNS);
      // Flag 2 is Pattern.CASE_INSENSITIVE, so "_id IN (" and "_ID =" both match. The leading \b
      // means "thread_id=5" does not match, because there is no word boundary between 'd' and '_'.
      ID_PATTERN = Pattern.compile("\\b_id\\b[ ]*(=|in)", 2);
      // These are the only keys that update() forwards. Every other key in the caller's values is
      // dropped.
      UPDATE_FILTER_COLUMNS = Sets.newHashSet(new String[]{"source", "bind_id", "deleted", "sync_state", "marker", "mx_extension"});
      // -1 is UriMatcher.NO_MATCH. The codes are 0 for the bare authority, 1 for /<number>, 2 for
      // report and 3 for report/<number>. Only codes 2 and 3 are accepted by query, insert, update
      // and delete.
      URI_MATCHER = new UriMatcher(-1);
      URI_MATCHER.addURI("com.xiaomi.mms.providers.FinanceProvider", (String)null, 0);
      URI_MATCHER.addURI("com.xiaomi.mms.providers.FinanceProvider", "#", 1);
      URI_MATCHER.addURI("com.xiaomi.mms.providers.FinanceProvider", "report", 2);
      URI_MATCHER.addURI("com.xiaomi.mms.providers.FinanceProvider", "report/#", 3);
   }

   @Override
   public boolean onCreate() {
      // The helper is kept for insert, which opens a writable database for its transaction and
      // duplicate lookup. Returning false when it is null tells the system the provider failed to
      // load.
      this.dbHelper = MmsSmsDatabaseHelper.getInstance(this.getContext());
      return this.dbHelper != null;
   }

   @Override
   public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
      boolean callerIsSyncAdapter = SelectionUtils.isCallerSyncAdapter(uri);
      // A non-null fallback cursor is returned unchanged and the report query is skipped entirely.
      Cursor cursor = ProviderUtils.getFallbackCursor(this.getContext());
      if(cursor == null) {
         // The type filter is added before the caller check, so even an allowed caller only ever
         // sees mx_type=10 rows.
         selection = SelectionUtils.concatenateWhere(selection, "mx_type=10");
         String restrictSelection = restrictSelection(uri, this.getContext(), selection);
         switch(URI_MATCHER.match(uri)) {
         default:
            throw new UnsupportedOperationException("Uri " + uri + " not supported");
         case 2:
            break;
         case 3:
            // For report/7, path segment 1 is "7", which adds _id=7 to the restricted selection.
            restrictSelection = SelectionUtils.concatenateWhere(restrictSelection, "_id=" + uri.getPathSegments().get(1));
         }

         cursor = this.queryTable(uri, "report", REPORT_URI, uri, projection, restrictSelection, selectionArgs, sortOrder);
         LogHelper.verbose("FinanceProvider", "Queries " + uriForLog(uri) + " with selection=(" + restrictSelection + "),returns " + (cursor == null ? "null" : Integer.valueOf(cursor.getCount())) + " results");
      }

      return cursor;
   }

   /**
    * Sorts by the caller's order when given, otherwise newest first on mx_ex_field1 for the report
    * table. It queries the SMS URI derived from selectionUri rather than touching the database
    * directly.
    */
   private Cursor queryTable(Uri uri, String table, Uri targetUri, Uri selectionUri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
      String order = null;
      if(!TextUtils.isEmpty(sortOrder)) {
         order = sortOrder;
      } else if("report".equals(table)) {
         order = "mx_ex_field1 DESC";
      }

      return SqliteWrapper.query(this.getContext(), this.getContext().getContentResolver(), rewriteUri(selectionUri, targetUri, SmsProviderContract.CONTENT_URI), projection, selection, selectionArgs, order);
   }

   // Callers that are not allowed get a selection matching no rows.
   public static String restrictSelection(Uri uri, Context context, String selection) {
      // Appending "0=1" keeps the caller's selection intact but makes it match nothing, so the
      // query still returns a cursor with zero rows.
      return !PackageChecker.isCallerInList(context, SelectionUtils.ALLOWED_CALLERS)?SelectionUtils.concatenateWhere(selection, "0=1"):selection;
   }

   @Override
   public String getType(Uri uri) {
      String type;
      // Zero segments give the directory type. A single numeric segment such as "/5" gives the
      // item type, while "/report" stays a directory. Two or more segments, for example
      // "report/5", give null.
      switch(uri.getPathSegments().size()) {
      case 0:
         type = "vnd.android.cursor.dir/finance";
         break;
      case 1:
         type = "vnd.android.cursor.dir/finance";
         try {
            Integer.parseInt((String)uri.getPathSegments().get(0));
            type = "vnd.android.cursor.item/finance";
         } catch (NumberFormatException e) {
            // a non-numeric segment keeps the directory type
         }
         break;
      default:
         type = null;
      }

      return type;
   }

   public static Uri rewriteUri(Uri uri, Uri from, Uri to) {
      // Swaps the first occurrence of from's text for to's text and keeps the rest. So REPORT_URI
      // followed by /7 becomes the SMS content URI followed by /7. A uri that does not contain
      // from comes back unchanged.
      return Uri.parse(uri.toString().replaceFirst(from.toString(), to.toString()));
   }

   @Override
   public Uri insert(Uri uri, ContentValues values) {
      long now = System.currentTimeMillis();
      boolean callerIsSyncAdapter = SelectionUtils.isCallerSyncAdapter(uri);
      boolean checkDuplication = SelectionUtils.isCheckDuplication(uri);
      // When set, the returned URI carries an extra path segment that tells the caller whether the
      // row was inserted, updated, restored or ignored.
      boolean needFullInsertUri = SelectionUtils.getBooleanParam(uri, "need_full_insert_uri", false);
      LogHelper.verbose("FinanceProvider", "Inserting callerIsSyncAdapter=" + callerIsSyncAdapter + ",checkDuplication=" + checkDuplication + ",needFullInsertUri=" + needFullInsertUri);
      int match = URI_MATCHER.match(uri);
      Uri reportUri = REPORT_URI;
      switch(match) {
      case 2:
         SQLiteDatabase database = this.dbHelper.getWritableDatabase();
         String tableName = "sms";
         if("sms".equals(tableName)) {
            ContentValues contentValues;
            Uri resultUri = null;
            String insertPath = "";
            if(needFullInsertUri) {
               insertPath = "ignored/";
            }

            if(values == null) {
               contentValues = new ContentValues(1);
            } else {
               // Copying means the defaults and filtering below never change the caller's
               // ContentValues.
               contentValues = new ContentValues(values);
            }

            if(!contentValues.containsKey("date")) {
               contentValues.put("date", Long.valueOf(now));
            }

            // The defaults apply only when the caller left these keys out. Explicit values,
            // including a caller-supplied date, are kept.
            if(!contentValues.containsKey("disable_merge_local_key")) {
               contentValues.put("disable_merge_local_key", Integer.valueOf(1));
            }

            long rowId = 0L;
            boolean isInserted;
            // The duplicate lookup and the insert run inside one transaction. It is marked
            // successful only when a row id above zero was obtained.
            database.beginTransaction();

            try {
               if(checkDuplication) {
                  ThreadInfo existent = findOrUpdateExisting(database, contentValues, uri, rewriteUri(uri, reportUri, SmsProviderContract.CONTENT_URI), callerIsSyncAdapter, needFullInsertUri);
                  // findOrUpdateExisting returns the matched row id in date and the path label in
                  // address. A positive date means an existing report was found, so no new row is
                  // inserted.
                  if(existent.date > 0L) {
                     insertPath = existent.address;
                     rowId = existent.date;
                  }
               }

               if(rowId == 0L) {
                  FinanceCache.fillSmsValues(this.getContext(), contentValues);
                  ContentValues filledValues = fillValues(this.getContext(), contentValues);
                  Uri smsUri = rewriteUri(uri, reportUri, SmsProviderContract.CONTENT_URI);
                  resultUri = SqliteWrapper.insert(this.getContext(), this.getContext().getContentResolver(), smsUri, filledValues);
                  if(resultUri != null) {
                     // The new row id is taken from the last segment of the URI returned by the
                     // SMS insert.
                     rowId = Long.parseLong(resultUri.getLastPathSegment());
                     if(needFullInsertUri) {
                        insertPath = "inserted/";
                     }
                  }
               }

               if(rowId > 0L) {
                  isInserted = true;
                  if(needFullInsertUri) {
                     // With the flag the result looks like report/updated/42 or
                     // report/inserted/42. Without the flag it is report/42. When no label was set
                     // the path segment is empty, giving report/42 as well.
                     resultUri = Uri.withAppendedPath(FinanceContract.CONTENT_URI, "report/" + insertPath + rowId);
                  } else {
                     resultUri = Uri.withAppendedPath(FinanceContract.CONTENT_URI, "report/" + rowId);
                  }
                  database.setTransactionSuccessful();
               } else {
                  LogHelper.error("FinanceProvider", "insert: failed!");
                  isInserted = false;
                  resultUri = null;
               }
            } finally {
               database.endTransaction();
            }

            if(isInserted) {
               // Notification runs only after the transaction has ended and a row id was obtained.
               notifyChanged(this.getContext(), (Uri)null, callerIsSyncAdapter);
               LogHelper.verbose("FinanceProvider", "Inserted. uri=" + uriForLog(uri) + ",result=" + uriForLog(resultUri));
            }

            return resultUri;
         } else {
            LogHelper.error("FinanceProvider", "Other tables not supported!");
            return null;
         }
      default:
         throw new UnsupportedOperationException("Uri " + uri + " not supported");
      }
   }

   public static ContentValues fillValues(Context context, ContentValues values) {
      // Returns the result of MmsValueFilter.filterValues with SMS_COLUMN_SET as the column set.
      // insert stores that result instead of the raw values.
      return MmsValueFilter.filterValues(context, values, SMS_COLUMN_SET);
   }

   // Looks for an existing report with the same keys and updates the first match instead of inserting.
   private ThreadInfo findOrUpdateExisting(SQLiteDatabase database, ContentValues values, Uri uri, Uri targetUri, boolean callerIsSyncAdapter, boolean needFullInsertUri) {
      // A fresh ThreadInfo whose date stays 0 tells insert that nothing matched and a new row is
      // needed.
      ThreadInfo result = new ThreadInfo();
      Long field1 = values.getAsLong("mx_ex_field1");
      Integer field2 = values.getAsInteger("mx_ex_field2");
      Long bindId = values.getAsLong("bind_id");
      Long date = values.getAsLong("date");
      String marker = values.getAsString("marker");
      // A duplicate can only be recognised when mx_ex_field1, mx_ex_field2 and bind_id are all
      // present. Otherwise the lookup is skipped and insert adds a new row.
      if(field1 == null || field2 == null || bindId == null) {
         LogHelper.warn("FinanceProvider", "Fields not correct. values=(" + values.toString() + ")");
         return result;
      }

      Cursor cursor = null;

      try {
         // The columns are read by index below: 0 _id, 1 bind_id, 2 date, 3 deleted, 4 sync_state,
         // 5 marker. Rows with the same type and both ex fields are candidates, and
         // matchesDuplicate decides among them.
         cursor = database.query("sms", new String[]{"_id", "bind_id", "date", "deleted", "sync_state", "marker"}, "mx_type=10 AND mx_ex_field1=" + field1 + " AND mx_ex_field2=" + field2, (String[])null, (String)null, (String)null, (String)null);
         if(cursor != null && cursor.getCount() > 0 && cursor.getColumnCount() > 0) {
            cursor.moveToPosition(-1);

            while(cursor.moveToNext()) {
               if(matchesDuplicate(field2.intValue(), date.longValue(), cursor.getLong(2), bindId.longValue(), cursor.getLong(1))) {
                  result.date = cursor.getLong(0);
                  boolean deleted;
                  if(cursor.getInt(3) == 1) {
                     deleted = true;
                  } else {
                     deleted = false;
                  }

                  if(callerIsSyncAdapter) {
                     int syncState = cursor.getInt(4);
                     String currentMarker = cursor.getString(5);
                     // For the sync adapter a row is only overwritten when the incoming marker is
                     // newer. For example, incoming "20" over stored "15" updates the row, while
                     // incoming "12" over stored "15" is ignored. A null incoming marker is always
                     // ignored, and a null stored marker always allows the update.
                     if(marker == null || (currentMarker != null && Long.parseLong(marker) <= Long.parseLong(currentMarker))) {
                        if(needFullInsertUri) {
                           result.address = this.logPathResult(3, uri, 1);
                        }
                     } else {
                        // The update goes through the SMS URI and depends on the row's sync state.
                        // count may be 0 when that state blocks the write.
                        int count = this.updateByState(targetUri, values, syncState, result.date);
                        if(needFullInsertUri) {
                           if(deleted) {
                              result.address = this.logPathResult(2, uri, count);
                           } else {
                              result.address = this.logPathResult(1, uri, count);
                           }
                        }
                     }
                  } else {
                     // Other callers overwrite the matched row directly in the database, whatever
                     // its sync state.
                     int count = database.update("sms", values, "_id=" + result.date, (String[])null);
                     if(needFullInsertUri) {
                        if(deleted) {
                           result.address = this.logPathResult(2, uri, count);
                        } else {
                           result.address = this.logPathResult(1, uri, count);
                        }
                     }
                  }
                  // Only the first candidate that passes matchesDuplicate is used. Its id is
                  // returned even when the write was ignored, so insert reports it instead of
                  // inserting.
                  break;
               }
            }
         }
      } finally {
         if(cursor != null) {
            cursor.close();
         }

      }

      return result;
   }

   private int updateByState(Uri uri, ContentValues values, int state, long date) {
      // action stays -1 unless the state permits an update, and then count stays 0.
      byte action = -1;
      int count = 0;
      switch(state) {
      case 0:
         LogHelper.info("FinanceProvider", "The state of downloaded message " + date + " is DIRTY. ignoring.");
         break;
      case 1:
         LogHelper.warn("FinanceProvider", "The state of downloaded message " + date + " is SYNCING.");
      // A SYNCING row, state 1, falls through to the same update as state 2 after its warning.
      // State 0 (dirty), states 3 and 4, and any other value leave the row untouched.
      case 2:
         action = 3;
         break;
      case 3:
         LogHelper.warn("FinanceProvider", "The state of downloaded message " + date + " is SYNC_STATE_ERROR. Skip.");
         break;
      case 4:
         LogHelper.warn("FinanceProvider", "The state of downloaded message " + date + " is SYNC_STATE_NOT_UPLOADALBE. Skip.");
      }

      switch(action) {
      case 3:
         // The row is matched by date, which holds the _id found by findOrUpdateExisting.
         count = SqliteWrapper.update(this.getContext(), this.getContext().getContentResolver(), uri, values, "_id=" + date, (String[])null);
      default:
         return count;
      }
   }

   /**
    * Turns the path code into the label used in the returned URI and logs it. Codes 0 to 3 give
    * "inserted/", "updated/", "restored/" and "ignored/", and any other code gives "/".
    */
   private String logPathResult(int path, Uri uri, int count) {
      String result = "";
      switch(path) {
      case 0:
         result = "inserted";
         break;
      case 1:
         result = "updated";
         break;
      case 2:
         result = "restored";
         break;
      case 3:
         result = "ignored";
      }

      String insertPath = result + "/";
      LogHelper.verbose("FinanceProvider", result + " " + uriForLog(uri) + ",count=" + count + ",insertPath=" + shortenForLog(insertPath));
      return insertPath;
   }

   public static boolean matchesDuplicate(int privacyFlag, long currDate, long date, long bindId, long targetBindId) {
      // The dates must agree unless UnsignedShorts.fitsUnsignedShort accepts privacyFlag, which is
      // the mx_ex_field2 value. A bindId of 0 matches any stored bind id. For example, bindId 0
      // against stored 9 passes the bind test, while bindId 5 against stored 9 fails it.
      return (UnsignedShorts.fitsUnsignedShort(privacyFlag) || currDate == date) && (bindId == 0L || bindId == targetBindId);
   }

   @Override
   public int delete(Uri uri, String selection, String[] selectionArgs) {
      LogHelper.verbose("FinanceProvider", "Startes to delete " + uri + ".selection=(" + selection + "),whereArgs=" + selectionArgs);
      boolean callerIsSyncAdapter = SelectionUtils.isCallerSyncAdapter(uri);
      int count = 0;
      int match = URI_MATCHER.match(uri);
      Context context = this.getContext();
      switch(match) {
      case 0:
      case 1:
      default:
         throw new UnsupportedOperationException("Uri " + uri + " not supported");
      case 2:
         // The id list is computed through query(), so the caller check and the type filter decide
         // which rows a bulk delete may reach.
         String idSelection = this.buildIdSelection(uri, selection, selectionArgs);
         String where = SelectionUtils.concatenateWhere(selection, idSelection);
         count = deleteReports(context, where, selectionArgs, uri);
         break;
      case 3:
         long id;
         try {
            // Any parse failure is reported as IllegalArgumentException carrying the raw segment.
            id = Long.parseLong(uri.getLastPathSegment());
         } catch (Exception e) {
            throw new IllegalArgumentException("Bad id: " + uri.getLastPathSegment());
         }

         // An id of 0 or less deletes nothing and returns a count of 0 without notifying.
         if(id > 0L) {
            String idWhere = SelectionUtils.concatenateWhere(selection, "mx_type=10 AND _id=" + id);
            count = deleteReports(context, idWhere, (String[])null, uri);
         }
      }

      if(count > 0) {
         notifyChanged(this.getContext(), (Uri)null, callerIsSyncAdapter);
      }

      LogHelper.verbose("FinanceProvider", "Deleted " + count + " entries.");
      return count;
   }

   // Resolves the selection to an explicit id list unless it already filters by _id.
   private String buildIdSelection(Uri uri, String selection, String[] selectionArgs) {
      // The selection is first formatted with its arguments so the _id test sees the final text.
      // If it already filters by _id, only the type filter is added.
      if(!TextUtils.isEmpty(selection)) {
         String formatted = String.format(selection, (Object[])selectionArgs);
         if(ID_PATTERN.matcher(formatted).find()) {
            return "mx_type=10";
         }
      }

      String where = SelectionUtils.concatenateWhere(selection, "mx_type=10");
      ArrayList<Long> ids = new ArrayList<>();
      Cursor cursor = null;

      try {
         // This goes through query(), so a caller outside the allowed list gets no ids. It then
         // falls through to "0=1", and the delete matches nothing.
         cursor = this.query(uri, new String[]{"_id"}, where, selectionArgs, (String)null);
         if(cursor != null && cursor.getCount() > 0) {
            cursor.moveToPosition(-1);

            while(cursor.moveToNext()) {
               ids.add(Long.valueOf(cursor.getLong(0)));
            }
         }
      } finally {
         IoUtils.close(cursor);
      }

      String idSelection;
      if(ids.size() > 0) {
         // Matching rows 3, 5 and 8 produce "_id IN (3,5,8)".
         StringBuilder builder = (new StringBuilder()).append("_id IN (");
         String joined = TextUtils.join(",", ids);
         idSelection = builder.append(joined).append(")").toString();
      } else {
         idSelection = "0=1";
      }

      return idSelection;
   }

   static int deleteReports(Context context, String selection, String[] selectionArgs, Uri uri) {
      // Deletes on the SMS URI derived from the report URI and returns the number of rows removed,
      // as reported by SqliteWrapper.
      int count = SqliteWrapper.delete(context, context.getContentResolver(), rewriteUri(uri, REPORT_URI, SmsProviderContract.CONTENT_URI), selection, selectionArgs);
      LogHelper.verbose("FinanceProvider", "Deleted " + count + " reports of sms");
      return count;
   }

   @Override
   public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
      // The type filter is added first, so an update can never reach rows that are not reports.
      selection = SelectionUtils.concatenateWhere(selection, "mx_type=10");
      boolean callerIsSyncAdapter = SelectionUtils.isCallerSyncAdapter(uri);
      Uri reportUri = REPORT_URI;
      int match = URI_MATCHER.match(uri);
      switch(match) {
      case 0:
      case 1:
      default:
         throw new UnsupportedOperationException("Uri " + uri + " not supported");
      case 2:
         break;
      case 3:
         selection = SelectionUtils.concatenateWhere(selection, "_id=" + uri.getPathSegments().get(1));
      }

      if(!values.containsKey("disable_merge_local_key")) {
         // This writes into the caller's values object itself, not a copy.
         values.put("disable_merge_local_key", Integer.valueOf(1));
      }

      ContentValues filtered = values;
      if("sms" == "sms") {
         // Only UPDATE_FILTER_COLUMNS keys survive, so other fields sent by the caller are
         // silently left unchanged.
         filtered = filterColumns(values, UPDATE_FILTER_COLUMNS);
      }

      Uri targetUri = rewriteUri(uri, reportUri, SmsProviderContract.CONTENT_URI);
      int count = SqliteWrapper.update(this.getContext(), this.getContext().getContentResolver(), targetUri, filtered, selection, selectionArgs);
      if(count > 0) {
         notifyChanged(this.getContext(), (Uri)null, callerIsSyncAdapter);
      }

      LogHelper.verbose("FinanceProvider", "Updated " + count + " reports of sms");
      return count;
   }

   private static ContentValues filterColumns(ContentValues values, HashSet<String> allowed) {
      // The code walks the original keys while removing from a copy. This avoids changing a key
      // set while iterating over it.
      ContentValues result = new ContentValues(values);
      Iterator<String> iterator = values.keySet().iterator();

      while(iterator.hasNext()) {
         String key = iterator.next();
         if(!allowed.contains(key)) {
            result.remove(key);
         }
      }

      return result;
   }

   private static boolean isFinanceSyncEnabled(Context context) {
      // The preference is off when it is absent, so notifications only start once finance sync is
      // switched on.
      return CloudPreferences.getCloudPreferences(context).getBoolean("pref_key_sync_finance", false);
   }

   private static String shortenForLog(String text) {
      // Shortens the authority and the query parameter names so that logged URIs stay readable.
      return text == null?"null":text.replace("com.xiaomi.mms.providers.FinanceProvider", "..Finance").replace("caller_is_syncadapter", "sync").replace("privacy_flag", "priv").replace("check_duplication", "dup").replace("need_full_insert_uri", "full");
   }

   private static String uriForLog(Uri uri) {
      return uri == null?"null":shortenForLog(uri.toString());
   }

   private static void notifyChanged(Context context, Uri uri, boolean callerIsSyncAdapter) {
      // Changes made by the sync adapter do not trigger a notification. The uri argument plays no
      // part in the decision.
      if(!callerIsSyncAdapter && isFinanceSyncEnabled(context)) {
         SelectionUtils.notifyChange(context, "com.xiaomi.mms.providers.FinanceProvider");
      }

   }
}
