package com.xiaomi.mms.utils;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SqliteWrapper;
import android.net.Uri;
import android.provider.Telephony;
import android.text.TextUtils;
import android.util.Log;

import app.util.DeviceQuirks;
import app.util.IoUtils;
import app.util.MessageInfo;
import app.util.MmsMessages;

import ixtavex.android.provider.MessageContract;

import com.android.mms.MmsApp;
import com.google.android.mms.pdu.EncodedStringValue;
import com.google.android.mms.pdu.PduPersister;
import com.android.mms.ui.SmsImportActivity;
import com.xiaomi.common.library.TaskExecutor;
import com.xiaomi.mms.providers.MmsProvider;
import com.xiaomi.mms.providers.SelectionUtils;
import com.xiaomi.mms.utils.log.LogHelper;

import mifx.miui.msim.DualSimModels;
import mifx.miui.msim.MsimMiuiUtils;
import mifx.miui.msim.manager.SmsSenderFactory;
import mifx.miui.util.CommonUtils;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MmsImportToLocalUtils {
	
	private static final String TAG = "MmsImportToLocalUtils.XXLL";
	
	/**
	 * Authority of the local store. rewriteToMmsUri swaps a source authority for this one, and
	 * deleteMessagesBatch applies its batch against it.
	 */
	private static final String LOCAL_MMS_AUTHORITY = "mms";
	/**
	 * Authority of the source provider, read by existsRow, getPartUris and deleteStaleParts to
	 * look up original rows.
	 */
	private static final String MMS_PROVIDER_AUTHORITY = "com.xiaomi.mms.providers.MmsProvider";
	/**
	 * Authority that serves conversation recipients and canonical addresses to getThreadRecipients
	 * and getCanonicalAddress.
	 */
	private static final String MMSMS_PROVIDER_AUTHORITY = "com.xiaomi.mms.providers.MmsSmsProvider";
	
	/**
	 * Not final and set to true, so the verbose and debug logging of each insert and update is on.
	 */
	private static boolean LOCAL_LOGV = true;
	public static final Uri mmsUri = Uri.parse("content://mms");
	public static final Uri inboxUri = Uri.parse("content://mms/inbox");
    public static final Uri sentUri = Uri.parse("content://mms/sent");
    public static final Uri draftsUri = Uri.parse("content://mms/drafts");
    public static final Uri outboxUri = Uri.parse("content://mms/outbox");
    /**
     * Queried with one recipient parameter per address to get a thread id for that set of
     * addresses; see getThreadId.
     */
    public static final Uri threadIdUri = Uri.parse("content://mms-sms/threadID");

	private static final String SEEN = "seen";
	
	/**
	 * Returns null, not an empty string, for a null or empty set. The order follows HashSet
	 * iteration, so {a, b} may come out as "a,b" or as "b,a".
	 */
	public static String joinAddresses(HashSet<String> addresses) {
		if (addresses == null || addresses.size() == 0)
			return null;
		StringBuilder joiner = new StringBuilder();
		int index = 0;
		for (String address : addresses) {
			if (index != 0)
				joiner.append(',');
			joiner.append(address);
			index++;
		}
		return joiner.toString();
	}
	
	public static long getThreadIdForAddress(Context context, String address) {
		Set<String> addresses = new HashSet<String>();
		addresses.add(address);
		return getThreadId(context, addresses);
	}
	
	public static long getThreadId(Context context, Set<String> recipients) {
	    Uri.Builder uriBuilder = threadIdUri.buildUpon();
	    for (String recipient : recipients) {
	        if (Telephony.Mms.isEmailAddress(recipient)) {
	            recipient = Telephony.Mms.extractAddrSpec(recipient);
	        }
	        uriBuilder.appendQueryParameter("recipient", recipient);
	    }
	    Uri uri = uriBuilder.build();
	    Cursor cursor = SqliteWrapper.query(context, context.getContentResolver(),
	            uri, new String[] { "_id" }, null, null, null);
	    // The finally block closes the cursor on the early return as well as on the failure path.
	    try {
	    	if (cursor != null && cursor.moveToFirst()) {
		        return cursor.getLong(0);
	    	}
	    } finally {
	    	IoUtils.closeCursor(cursor);
	    }
	    Log.e(TAG, "getOrCreateLocalDBThreadId failed with uri " + uri.toString());
	    return -1l;
	}
	
	/**
	 * The messages are listed at once on the calling thread, so the selection is evaluated against
	 * the current data before the queued DeleteMessagesTask runs.
	 */
	public static void deleteMessagesAsync(Context context, Uri uri, String where, String[] selectionArgs) {
		List<MessageInfo> infos = MmsMessages.listMessages(context, where, selectionArgs);
		DeleteMessagesTask task = new DeleteMessagesTask(context, uri, where, selectionArgs, infos);
		TaskExecutor.execute(task, 1);
	}
	
	/**
	 * Maps each listed message to its local id with MmsMessages.findIdInMms and queues one delete
	 * for each id found (id > -1). Null entries and messages with no local copy are skipped. All
	 * deletes go to applyBatch on the local authority in a single call, and any exception from it
	 * is only logged.
	 */
	static void deleteMessagesBatch(Context context, Uri uri, String where, String[] selectionArgs, List<MessageInfo> infos) {
		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
		for (MessageInfo info : infos) {
			if (info == null)
				continue;
			long id = MmsMessages.findIdInMms(context, info);
			if (id > -1) {
				Uri deleteUri = mmsUri.buildUpon().appendPath(String.valueOf(id)).build();
				String newWhere = null;
				if (where != null && where.contains("locked = 0")) {
					newWhere = "locked = 0";
				}
				ContentProviderOperation operation =
						ContentProviderOperation.newDelete(deleteUri).withSelection(newWhere, null).build();
				operations.add(operation);
			}
		}
		try {
			context.getContentResolver().applyBatch(LOCAL_MMS_AUTHORITY, operations);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
	}
	
	/**
	 * Turns a source-store selection into a clause over local ids. For example, local ids 12 and
	 * 15 give "_id in (12,15)". Messages with no local copy are left out, and the method returns
	 * null when none of the messages map to a local id.
	 */
	public static String buildIdSelection(Context context, String where, String[] selectionArgs) {
		List<String> ids = new ArrayList<String>();
		List<MessageInfo> infos = MmsMessages.listMessages(context, where, selectionArgs);
		for (MessageInfo info : infos) {
			if (info == null)
				continue;
			long id = MmsMessages.findIdInMms(context, info);
			if (id > -1) {
				ids.add(String.valueOf(id));
			}
		}
		if (ids.size() > 0) {
			StringBuilder builder = new StringBuilder();
			builder.append("_id").append(" in ");
			builder.append('(');
			for (int i = 0; i < ids.size(); i++) {
				if (i != 0)
					builder.append(',');
				builder.append(ids.get(i));
			}
			builder.append(')');
			return builder.toString();
		}
		
		return null;
	}
	
	public static void insertAddress(Context context, ContentValues values) {
		Uri mmsUri = Uri.parse("content://mms");
		String msgId = values.getAsString("msg_id");
		Uri actualUri = mmsUri.buildUpon().appendPath(msgId).appendPath("addr").build();
		try {
			Uri result = context.getContentResolver().insert(actualUri, values);
			if (LOCAL_LOGV) Log.v(TAG, "uri address: " + actualUri + "  operation on original addr table :" + result);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * Reuses one ContentValues object for every recipient and overwrites only "address" on each
	 * pass, so all rows share the same msg_id, type and charset. An empty set inserts nothing.
	 */
	public static void insertAddresses(Context context, long msgId, int type, HashSet<String> addresses) {
		ContentValues values = new ContentValues();
		values.put("msg_id", msgId);
		values.put("type", type);
		values.put("charset", 106);
		for (String address : addresses) {
			values.put("address", address);
			insertAddress(context, values);
		}
	}
	
	private static Uri rewriteToMmsUri(Uri uri) {
		String toReplace = uri.getAuthority();
		return Uri.parse(uri.toString().replace(toReplace, LOCAL_MMS_AUTHORITY));
	}
	
	public static Uri getConversationUri(long threadId) {
		if (threadId <= 0)
			return null;
		
		return ContentUris.withAppendedId(
				Uri.parse("content://mms-sms/conversations"), threadId);
	}
	
	public static ContentValues createReadValues() {
	    ContentValues values = new ContentValues();
	    values.put("read", Integer.valueOf(1));
	    return values;
	}
	
	/**
	 * Resolves the thread from the recipient set and sets read=1 only on rows that are still
	 * unread ("read = 0"). Null or empty recipients give -1, which yields no URI and so no update.
	 * Update failures are only logged.
	 */
	public static void markThreadAsRead(Context context, Set<String> recipients) {
		ContentResolver resolver = context.getContentResolver();
	    ContentValues values = createReadValues();
	    long threadId = (recipients != null && recipients.size() > 0) ? getThreadId(context, recipients) : -1;
	    Uri uri = getConversationUri(threadId);
	    if (uri != null) {
	    	try {
		    	int row = resolver.update(uri, values, "read = 0", null);
		    	if (LOCAL_LOGV) Log.d(TAG, "markOriginalThreadAsRead row :" + row);
	    	} catch (Exception e) {
	    		Log.e(TAG, e.getMessage());
	    		e.printStackTrace();
	    	}
	    }
	}
	
	/**
	 * Converts the source values, inserts them at the same path under the local authority, and
	 * then marks the rest of the thread as read. Returns the new row URI, or null when the insert
	 * throws. A null returned by the insert itself is passed back unchanged.
	 */
	public static Uri insertPduToLocal(Context context, Uri actualUri, ContentValues values, Set<String> recipients) {
		long start = System.currentTimeMillis();
		ContentResolver resolver = context.getContentResolver();
		ContentValues valuesToInsert = convertValues(context, values, recipients);
		Uri actualLocalUri = rewriteToMmsUri(actualUri);
		Uri result = null;
		try {
			result = resolver.insert(actualLocalUri, valuesToInsert);
			markThreadAsRead(context, recipients);
			if (LOCAL_LOGV) Log.v(TAG,
					"insertToLocalPduTable " + actualUri + ". result=" +
					result + "     useTime = " + (System.currentTimeMillis() - start));
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
			e.printStackTrace();
			result = null;
		}
		
		return result;
	}
	
	/**
	 * Selection arguments are dropped when the selection is empty, since there are no placeholders
	 * to bind them to. actualUri is used as given, without rewriteToMmsUri.
	 */
	public static void updatePduInLocal(Context context, Uri actualUri, ContentValues values, String where, String[] selectionArgs, Set<String> recipients) {
		if (TextUtils.isEmpty(where))
			selectionArgs = null;

		ContentResolver resolver = context.getContentResolver();
		ContentValues valuesToUpdate = convertValues(context, values, recipients);
		if (valuesToUpdate.size() > 0) {
			// In Telephony.BaseMmsColumns, 4 is MESSAGE_BOX_OUTBOX and 2 is MESSAGE_BOX_SENT. A
			// message still in the outbox at the source is therefore stored locally as sent.
			if (valuesToUpdate.containsKey("msg_box") && valuesToUpdate.getAsInteger("msg_box").intValue() == 4) {
				valuesToUpdate.put("msg_box", 2);
			}
			try {
				 resolver.update(actualUri, valuesToUpdate, where, selectionArgs);
			} catch (Exception e) {
				Log.e(TAG, "updateLocalPduTable update localDB error", e);
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * @param msg_id is originalId
	 * @return localId
	 */
	public static long findLocalMessageId(Context context, String msg_id) {
		// Callers treat a result > -1 as found; insertPart requires > 0.
		return MmsMessages.getMessageId(context, msg_id);
	}
	
	public static void insertPart(Context context, Uri actualUri, ContentValues values) {
		long start = System.currentTimeMillis();
		Uri insertUri = null;
		
		ContentResolver resolver = context.getContentResolver();
		List<String> pathSegments = actualUri.getPathSegments();
		String msg_id = pathSegments.get(0);
		long messageId = -1;
		if ( existsRow(context, MmsImportToLocalUtils.MMS_PROVIDER_AUTHORITY, msg_id)) {
			messageId = findLocalMessageId(context, msg_id);
			if (messageId > 0) {
				insertUri = Uri.parse("content://" + LOCAL_MMS_AUTHORITY + "/" + messageId + "/part");
				if (values.containsKey("mid"))
					values.put("mid", messageId);
			}
		}
		
		if (insertUri == null)
			insertUri = rewriteToMmsUri(actualUri);
		try {
			Uri result = resolver.insert(insertUri, normalizeValues(values));
			if (LOCAL_LOGV) Log.v(TAG, "operating on original db: insert original part table result : " +
					(result == null ? "empty" : result.toString()) + "      useTime=" + (System.currentTimeMillis() - start));
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * Deletes the parts of a local message that have neither data nor text.
	 * 
	 * @param messageId localId
	 * @return always true
	 */
	public static boolean deleteNullParts(Context context, long messageId) {
		ContentResolver resolver = context.getContentResolver();

		Uri uri = Uri.parse(
				"content://" + LOCAL_MMS_AUTHORITY).buildUpon().appendPath("part").build();
		String midPart = "mid = " + String.valueOf(messageId);
		String isdNullPart = midPart + " AND _data is NULL ";
		String where = isdNullPart + " AND text is NULL";
		String[] projection = new String[]{"_id"};
		// The part ids are queried first and each part is then deleted by _id on its own, so one
		// failed delete is logged and the remaining ones still run.
		Cursor cursor = resolver.query(uri, projection, where, null, null);
	    if (cursor != null && cursor.moveToFirst()) {
	        do {
	        	String[] conditionArg = new String[]{cursor.getString(cursor.getColumnIndex("_id"))};
				Uri deleteRow = Uri.parse(
						"content://" + LOCAL_MMS_AUTHORITY).buildUpon().appendPath("part").build();
				try {
					int number = resolver.delete(deleteRow, "_id= ? ",conditionArg);
					if (LOCAL_LOGV) Log.d(TAG,"delete null row and row number is: " + number);
				} catch(Exception e){
					Log.e(TAG, e.getMessage());
					e.printStackTrace();
				}
	        } while (cursor.moveToNext());
	    }
	    IoUtils.closeCursor(cursor);
		return true;
	}
	
	/**
	 * The "mid" in values holds the source message id. It is translated to the local id, which
	 * replaces mid before the update on the rewritten URI. Parts of that message with neither
	 * _data nor text are then purged. If no local copy is found, nothing is updated. The purge
	 * shares the try block, so it is skipped when the update throws.
	 */
	public static void updatePart(Context context, Uri actualUri, ContentValues values, String where, String[] selectionArgs) {
		ContentResolver resolver = context.getContentResolver();
    
		ContentValues valuesToUpdate = normalizeValues(values);
		long messageId = MmsMessages.getMessageId(context, valuesToUpdate.getAsString("mid"));
		if (messageId > -1) {
			Uri uri = rewriteToMmsUri(actualUri);
			if (valuesToUpdate.containsKey("mid"))
				valuesToUpdate.remove("mid");
			valuesToUpdate.put("mid", messageId);
			try {
				resolver.update(uri, valuesToUpdate, where, selectionArgs);
				deleteNullParts(context,messageId);
			} catch (Exception e) {
				Log.e(TAG, e.getMessage());
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Finds the target part in the local store by ct and cl. It first treats originalMsgId as a
	 * local message id, then translates it with findLocalMessageId and tries again. When the cl
	 * argument is empty, the "cl" from values is used instead. The caller's where and
	 * selectionArgs are replaced: the update is keyed only on the part id found. A negative
	 * originalMsgId or no matching part means no update.
	 */
	public static void updatePartByContent(Context context, Uri actualUri, ContentValues values, String where, String[] selectionArgs, long originalMsgId, String ct, String cl) {
		ContentResolver resolver = context.getContentResolver();

		ContentValues valuesToUpdate = normalizeValues(values);
		assert(valuesToUpdate.size() == 1 && valuesToUpdate.containsKey("_id"));
		long originalPartId = -1;
		if (originalMsgId > -1) {
			if (TextUtils.isEmpty(cl) && values.containsKey("cl")) {
				cl = values.getAsString("cl");
			}
			originalPartId = findPartId(resolver, originalMsgId, ct, cl);
			
			if (originalPartId <= -1) {
				long localMsgId = findLocalMessageId(context, String.valueOf(originalMsgId));
				if (localMsgId > -1) {
					originalPartId = findPartId(resolver, localMsgId, ct, cl);
				}
			}
			if (originalPartId > -1) {
				Uri uri = Uri.parse("content://" + LOCAL_MMS_AUTHORITY).buildUpon()
						.appendPath("part").appendPath(String.valueOf(originalPartId)).build();
				where = "_id = " + originalPartId;

				try {
					 resolver.update(uri, valuesToUpdate, where, null);
				} catch (Exception e) {
					Log.e(TAG, e.getMessage());
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Scans every part of the message and compares ct and cl ignoring case; both stored values
	 * must be non-empty to match. If several parts match, the last one in cursor order wins, and
	 * -1 means no match. For example, parts (3, image/jpeg, a.jpg) and (4, text/plain, t.txt)
	 * searched with "TEXT/PLAIN" and "t.txt" give 4.
	 */
	public static long findPartId(ContentResolver resolver, long messageId, String ct, String cl) {
		long partId = -1;
		String partWhere = "mid = " + messageId;
		Uri uri = Uri.parse("content://" + LOCAL_MMS_AUTHORITY + "/part");
		Cursor partCursor = resolver.query(uri, new String[]{
			"_id",
			"ct",
			"cl"},
			partWhere, null, null);
		if (partCursor != null && partCursor.moveToFirst()) {
			do {
				String partCt = partCursor.getString(1);
				String partCl = partCursor.getString(2);
				if (!TextUtils.isEmpty(partCt) && partCt.equalsIgnoreCase(ct) &&
						!TextUtils.isEmpty(partCl) && partCl.equalsIgnoreCase(cl)) {
					partId = partCursor.getLong(0);
				}
			} while (partCursor.moveToNext());
		}
		IoUtils.closeCursor(partCursor);
		
		return partId;
	}
	
	public static Set<Uri> getPartUris(Context context, String where) {
		ContentResolver resolver = context.getContentResolver();
		
		Uri partuirlocalid = buildMmsUri(MMS_PROVIDER_AUTHORITY, "part", null);
		ContentValues valuesFromOriginal = queryPartById(resolver, partuirlocalid, where);
		Set<Uri> uris = new HashSet<Uri>();
		
		if (valuesFromOriginal.size() > 0 && valuesFromOriginal.containsKey("mid")) {
			long messageId = valuesFromOriginal.getAsLong("mid").longValue();
			String ct = valuesFromOriginal.getAsString("ct");
			String cl = valuesFromOriginal.getAsString("cl");
			if (messageId > -1 && valuesFromOriginal.containsKey("ct")) {
				Set<Long> partIds = queryPartIds(resolver, buildMmsUri(LOCAL_MMS_AUTHORITY, "part", null), messageId, ct, cl);
				if (partIds.size() == 0) {
					long msgIdLocal = findLocalMessageId(context, String.valueOf(messageId));
					if (msgIdLocal > -1) {
						partIds = queryPartIds(resolver, buildMmsUri(LOCAL_MMS_AUTHORITY, "part", null), msgIdLocal, ct, cl);
					}
				}
				
				if (partIds.size() > 0) {
					for (long id : partIds) {
						Uri uri = Uri.parse("content://" + MmsImportToLocalUtils.LOCAL_MMS_AUTHORITY + "/part/" + id);
						uris.add(uri);
					}
				}
			}
		}
		
		return uris;
	}
	
	/**
	 * True only when the data_from_key query parameter equals "1", ignoring case. A missing
	 * parameter or any other value gives false.
	 */
	public static boolean isDataFromKey(Uri partuirlocalid) {
		String from = partuirlocalid.getQueryParameter("data_from_key");
		return !TextUtils.isEmpty(from) && from.equalsIgnoreCase("1");
	}
	
	/**
	 * Reads the space-separated recipient_ids of the thread, such as "3 8", and resolves each id
	 * through getCanonicalAddress. Ids that resolve to null or an empty string are dropped, and
	 * duplicates collapse in the set. Returns an empty set when the thread returns no row.
	 */
	public static HashSet<String> getThreadRecipients(Context context, long threadId) {
		HashSet<String> recipients = new HashSet<String>();
		
		Uri uri = Uri.parse(
				"content://" + MMSMS_PROVIDER_AUTHORITY).buildUpon().
				appendPath("conversations").appendPath(String.valueOf(threadId)).
				appendPath("recipients").build();
		ContentValues values = queryColumns(context.getContentResolver(), uri, null, new String[] { "recipient_ids" });
		if (values != null && values.size() > 0) {
			String str = values.getAsString("recipient_ids");
			String[] recipientIds = str.split(" ");
			
			if (recipientIds != null && recipientIds.length > 0) {
				for (int i = 0, len = recipientIds.length; i < len; i++) {
					String recipient = getCanonicalAddress(context, recipientIds[i]);
					if (!TextUtils.isEmpty(recipient)) {
						recipients.add(recipient);
					}
				}
			}
		}
		
		return recipients;
	}
	
	/**
	 * Reads the address column of canonical-address/<id>, and returns null when no row comes back.
	 */
	public static String getCanonicalAddress(Context context, String id) {
		Uri uriAddress = Uri.parse("content://" +
				MMSMS_PROVIDER_AUTHORITY + "/canonical-address/" + id);
		
		ContentValues values = queryColumns(context.getContentResolver(),
				uriAddress, null, new String[]{"address"});
	
		return (values != null && values.size() > 0) ? values.getAsString("address") : null;
	}
	
	/**
	 * Unlike findPartId, this matches ct and cl with SQL equality, which in SQLite is
	 * case-sensitive by default, and both values are quoted with sqlEscapeString. String.valueOf
	 * turns a null ct or cl into the text "null", so a null argument matches only that text, not
	 * SQL NULL.
	 */
	public static Set<Long> queryPartIds(ContentResolver resolver, Uri uri, long messageId, String ct, String cl) {
		Set<Long> partIds = new HashSet<Long>();
		String where = "mid = " + messageId + " AND "
				+ "ct = " + DatabaseUtils.sqlEscapeString(String.valueOf(ct)) + " AND "
				+ "cl = " + DatabaseUtils.sqlEscapeString(String.valueOf(cl));
		String[] projection = new String[]{"_id"};
		
		Cursor cursor= resolver.query(uri, projection, where, null, null);
		if (cursor != null && cursor.moveToFirst()) {
			do {
				partIds.add(cursor.getLong(cursor.getColumnIndex("_id")));
			} while (cursor.moveToNext());
		}
		IoUtils.closeCursor(cursor);
		
		return partIds;
	}
	
	/**
	 * The id is placed into the selection as it is, so it must be a bare numeric id.
	 */
	public static ContentValues queryPartById(ContentResolver resolver, Uri uri, String id) {
		String where = "_id = " + id;
		return queryColumns(resolver, uri, where, new String[]{
				"mid", "ct", "cl"});
	}
	
	public static ContentValues queryColumns(ContentResolver resolver, Uri uri, String where, String[] columns) {
		return queryContentValues(resolver, uri, where, columns, null);
	}
	
	/**
	 * Copies only the first row: each projection column is read as a string under a key of the
	 * same name. An empty ContentValues means there was no cursor or no row, and callers test for
	 * that with size() > 0. The projection must not be null.
	 */
	public static ContentValues queryContentValues(ContentResolver resolver, Uri uri, String where, String[] projection, String orderBy) {
		Cursor cursor = resolver.query(uri, projection, where, null, null);
		ContentValues values = new ContentValues();
		if (cursor != null && cursor.moveToFirst()) {
			for (int i = 0; i < projection.length; i++) {
				values.put(projection[i], cursor.getString(i));
			}
		}
		IoUtils.closeCursor(cursor);
		return values;
	}
	
	public static Uri buildMmsUri(String authority,String path,List<String> paths) {
		Uri.Builder builder = Uri.parse("content://").buildUpon().authority(authority);
		if (!TextUtils.isEmpty(path))
			builder = builder.appendPath(path);
		if (paths != null) {
			for (String newPath : paths) {
				builder = builder.appendPath(newPath);
			}
		}
		
		return builder.build();
	}
	
	/**
	 * Streams fileUri into uri in 8 KB chunks. A missing file or any other error is only logged,
	 * and whatever was already written stays in place. Both streams are closed in the finally
	 * block.
	 */
	public static void copyFileToLocal(ContentResolver resolver,Uri fileUri,Uri uri) {
		InputStream is = null;
		OutputStream os = null;
		byte[] buf = new byte[8192];
		try {
			os = resolver.openOutputStream(uri);
			is = resolver.openInputStream(fileUri);
			int read = 0;
			while((read = is.read(buf)) != -1){
				os.write(buf, 0, read);
			}
		} catch (FileNotFoundException e) {
			LogHelper.error(TAG, "copyFileToLocalDB FileNotFoundException and uri : " + fileUri + " and original uri : " + uri);
		} catch (Exception e) {
			Log.e(TAG, "copyFileToLocalDB IOException and uri : " + fileUri + " and original uri : " + uri);
		} finally {
			IoUtils.closeQuietly(os);
			IoUtils.closeQuietly(is);
		}
	}
	
	/**
	 * Works on a copy, so the caller's values stay unchanged. Only cid, cl and _data go through
	 * encodeString; every other key is copied as it is.
	 */
	public static ContentValues normalizeValues(ContentValues values) {
		ContentValues newValues = new ContentValues(values);
		if (values.containsKey("cid")) {
			newValues.put("cid", encodeField(values, "cid"));
		}
		if (values.containsKey("cl")) {
			newValues.put("cl", encodeField(values, "cl"));
		}
		if (values.containsKey("_data")) {
			newValues.put("_data", encodeField(values, "_data"));
		}
		
		return newValues;
	}
	
	private static String encodeField(ContentValues values,String column) {
		return encodeString(values.getAsString(column));
	}
	
	/**
	 * Copies only the listed source columns into a new ContentValues, so any other column, such as
	 * _id, is dropped. The date goes to the column named by LocalSmsSyncer.getDateColumnName(),
	 * locked goes to the key from SmsImportActivity.getLocalDBLockedKey(), and sub is passed
	 * through decodeSubject.
	 */
	private static ContentValues convertValues(Context context, ContentValues originalvalues, Set<String> recipients) {
		ContentValues values = new ContentValues();
		if (originalvalues.containsKey("_count")) {
			values.put("_count", originalvalues.getAsInteger("_count"));
		}
		if (originalvalues.containsKey("date")) {
			values.put(LocalSmsSyncer.getDateColumnName(), originalvalues.getAsLong("date"));
		}
		// The source thread_id value is never copied. It only signals that a thread should be
		// resolved from the recipients, and the column is left out when that lookup gives <= 0.
		if (originalvalues.containsKey("thread_id")
				&& recipients != null && recipients.size() > 0) {
			long threadId = getThreadId(context, recipients);
			if (threadId > 0)
				values.put("thread_id", threadId);
		}
		if (originalvalues.containsKey("date_sent")) {
			values.put("date_sent", originalvalues.getAsInteger("date_sent"));
		}
		if (originalvalues.containsKey("msg_box")) {
			values.put("msg_box", originalvalues.getAsInteger("msg_box"));
		}
		if (originalvalues.containsKey("m_id")) {
		    values.put("m_id", originalvalues.getAsString("m_id"));
		}
		if (originalvalues.containsKey("sub")) {
			values.put("sub", decodeSubject(originalvalues.getAsString("sub")));
		}
		if (originalvalues.containsKey("sub_cs")) {
			values.put("sub_cs", originalvalues.getAsInteger("sub_cs"));
		}
		if (originalvalues.containsKey("ct_t")) {
			values.put("ct_t", originalvalues.getAsString("ct_t"));
		}
		if (originalvalues.containsKey("ct_l")) {
			values.put("ct_l", originalvalues.getAsString("ct_l"));
		}
		if (originalvalues.containsKey("exp")) {
			values.put("exp", originalvalues.getAsInteger("exp"));
		}
		if (originalvalues.containsKey("m_cls")) {
			values.put("m_cls", originalvalues.getAsString("m_cls"));
		}
		if (originalvalues.containsKey("m_type")) {
			values.put("m_type", originalvalues.getAsInteger("m_type"));
		}
		if (originalvalues.containsKey("v")) {
			values.put("v", originalvalues.getAsInteger("v"));
		}
		if (originalvalues.containsKey("m_size")) {
			values.put("m_size", originalvalues.getAsInteger("m_size"));
		}
		if (originalvalues.containsKey("pri")) {
			values.put("pri", originalvalues.getAsInteger("pri"));
		}
		if (originalvalues.containsKey("rr")) {
			values.put("rr", originalvalues.getAsInteger("rr"));
		}
		if (originalvalues.containsKey("rpt_a")) {
			values.put("rpt_a", originalvalues.getAsInteger("rpt_a"));
		}
		if (originalvalues.containsKey("resp_st")) {
			values.put("resp_st", originalvalues.getAsInteger("resp_st"));
		}
		if (originalvalues.containsKey("st")) {
			values.put("st", originalvalues.getAsInteger("st"));
		}
		if (originalvalues.containsKey("tr_id")) {
			values.put("tr_id", originalvalues.getAsString("tr_id"));
		}
		if (originalvalues.containsKey("retr_st")) {
			values.put("retr_st", originalvalues.getAsInteger("retr_st"));
		}
		if (originalvalues.containsKey("retr_txt")) {
			values.put("retr_txt", originalvalues.getAsString("retr_txt"));
		}
		if (originalvalues.containsKey("retr_txt_cs")) {
			values.put("retr_txt_cs", originalvalues.getAsInteger("retr_txt_cs"));
		}
		if (originalvalues.containsKey("read_status")) {
			values.put("read_status", originalvalues.getAsInteger("read_status"));
		}
		if (originalvalues.containsKey("ct_cls")) {
			values.put("ct_cls", originalvalues.getAsInteger("ct_cls"));
		}
		if (originalvalues.containsKey("resp_txt")) {
			values.put("resp_txt", originalvalues.getAsString("resp_txt"));
		}
		if (originalvalues.containsKey("d_tm")) {
			values.put("d_tm", originalvalues.getAsLong("d_tm"));
		}
		if (originalvalues.containsKey("d_rpt")) {
			values.put("d_rpt", originalvalues.getAsInteger("d_rpt"));
		}
		
		if (originalvalues.containsKey("locked")) {
			values.put(SmsImportActivity.getLocalDBLockedKey(), originalvalues.getAsInteger("locked"));
		}
		
		// Copied only when CommonUtils.hasCloudService reports true for the application.
		if (originalvalues.containsKey("mx_status")
				&& CommonUtils.hasCloudService(MmsApp.getApplication())) {
			values.put("mx_status", originalvalues.getAsInteger("mx_status"));
		}
		
		// On dual-SIM models the source sim_id is mapped to a slot with getSlotForContext. When
		// the DeviceQuirks check below holds, the sender's tag column is set to 0 and the slot is
		// stored in network_type instead.
		if (originalvalues.containsKey("sim_id") && DualSimModels.supportDualSimCards()) {
			int origSimId = originalvalues.getAsInteger("sim_id");
			int simId = MsimMiuiUtils.getInstance().getSlotForContext(context, origSimId);
			if (DeviceQuirks.isCoolpad()) {
				values.put(SmsSenderFactory.getSmsSender(context).getSmsTag(), 0);
				values.put("network_type", simId);
			} else {
				values.put(SmsSenderFactory.getSmsSender(context).getSmsTag(), simId);
			}
    	}
		
		// Set on every call, so each converted insert or update marks the local copy as read and
		// seen.
		values.put("read", 1);
		values.put(SEEN, 1);
		
		return values;
	}
	
	public static boolean existsRow(Context context, String authority, String msg_id) {
		ContentResolver resolver = context.getContentResolver();
		Uri uriReplacedAuthority =  Uri.parse("content://").buildUpon().authority(authority).appendPath(msg_id).build();
		String where = "_id = " + msg_id;
		Cursor isexist = resolver.query(uriReplacedAuthority, new String[]{"_id"}, where, null, null);
		boolean exists = isexist != null && isexist.getCount() > 0;
		IoUtils.closeCursor(isexist);
		return exists;
	}
	
	/**
	 * Returns null, and any string that ISO-8859-1 can represent, unchanged. Other strings are
	 * turned into bytes with PduPersister.getBytes and rebuilt with EncodedStringValue.getString.
	 * decodeString uses the same ISO-8859-1 test and otherwise goes through getTextString and
	 * PduPersister.toIsoString.
	 */
	public static String encodeString(String src) {
		if (src == null || isIso88591(src)) {
			return src;
		}
		EncodedStringValue encodedSubject = new EncodedStringValue(PduPersister.getBytes(src));
		return encodedSubject.getString();
	}

	public static String decodeString(String src) {
		if (isIso88591(src)) {
			return src;
		}
		return PduPersister.toIsoString((new EncodedStringValue(src)).getTextString());
	}

	/**
	 * A new encoder is created on each call, because CharsetEncoder instances keep state and are
	 * not thread-safe.
	 */
	private static boolean isIso88591(String src) {
       	Charset charset = Charset.forName("ISO-8859-1");
       	CharsetEncoder encoder = charset.newEncoder();
       	return encoder.canEncode(src);
	}

	/**
	 * Deletes the parts of the local copy of a message except those matching the excluded original parts.
	 */
	public static void deleteStaleParts(Context context, Uri originalDstUri, String excludeParts) {
		ContentResolver resolver = context.getContentResolver();
		
		List<String> pathSegments = originalDstUri.getPathSegments();
		String msg_id = pathSegments.get(0);
		if (! TextUtils.isEmpty(msg_id)) {
			long messageId = findLocalMessageId(context, msg_id);
			if (messageId > -1) {
				Set<String> excludeIds = parseIdSet(excludeParts);
				StringBuilder builder = new StringBuilder();
				builder.append('(');
				for (String excudeOldId : excludeIds) {
					ContentValues values = queryPartById(resolver, Uri.parse("content://" + MMS_PROVIDER_AUTHORITY + "/part"), excudeOldId);
					long excudeId = findPartId(resolver, messageId, values.getAsString("ct"), values.getAsString("cl"));
					if (builder.length() > 1) {
						builder.append(" AND ");
					}
					builder.append("_id");
					builder.append("!=");
					DatabaseUtils.appendEscapedSQLString(builder, String.valueOf(excudeId));
				}
				builder.append(')');
				
				Uri deleteUri = Uri.parse("content://" + LOCAL_MMS_AUTHORITY + "/" + messageId + "/part");
				try {
					// With nothing to exclude, the builder holds only "()" (length 2). Null is
					// passed in that case, which deletes every part of the message.
					resolver.delete(deleteUri, builder.length() > 2 ? builder.toString() : null, null);
				} catch (Exception e) {
					Log.e(TAG, e.getMessage());
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Removes " AND " and the outer characters, then splits on "_id!=" and strips the quotes. For
	 * example, "(_id!='2' AND _id!='3')" gives {2, 3}. The first and last characters are cut off
	 * without checking what they are, and empty input gives an empty set.
	 */
	private static Set<String> parseIdSet(final String input) {
		/** "(_id!='2' AND _id!='3' AND _id!='4')" **/
		Set<String> ids = new HashSet<String>();
		if (! TextUtils.isEmpty(input)) {
			String inputWithoutSpace = input.replaceAll(" AND ", "");
			String inputWithoutParenthes = inputWithoutSpace.substring(1, inputWithoutSpace.length() - 1);
			String[] subItems = inputWithoutParenthes.split("_id!=");
			for (int i = 0; i < subItems.length; i++) {
				if (! TextUtils.isEmpty(subItems[i]))
					ids.add(subItems[i].replace("'", ""));
			}
		}
		return ids;
	}
	
	/**
	 * On legacy devices the subject bytes from PduPersister.getBytes(subject) are read back as UTF-8,
	 * otherwise the subject is passed through encodeString.
	 * 
	 * @param subject
	 * @return
	 */
	public static String decodeSubject(final String subject) {
		String decodedSubject = null;
		// If reading the bytes as UTF-8 throws, the legacy branch falls back to encodeString.
		if (DeviceQuirks.isKnownLegacyDevice()) {
			try {
				decodedSubject = new String(PduPersister.getBytes(subject), "UTF-8");
			} catch (Exception e) {
				Log.e(TAG, "MiuiPduPersister.getBytes(subject) Exception!");
				decodedSubject = encodeString(subject);
			}
		} else {
			decodedSubject = encodeString(subject);
		}
		return decodedSubject;
	}

    public static boolean importMessageById(Context context, String messageId) {
    	boolean result = false;
    	Uri sourceUri = Uri.parse("content://com.xiaomi.mms.providers.MmsProvider/" + messageId);
    	Uri localDBUri = Uri.parse("content://mms");
    	ContentResolver resolver = context.getContentResolver();
    	ContentValues values = new ContentValues();
    	Cursor sourceCursor = null;
    	try {
			sourceCursor = resolver.query(sourceUri, null, null, null, null);
			if (sourceCursor != null && sourceCursor.moveToFirst()) {
				int sourceColumnCount = sourceCursor.getColumnCount();
				for (int i = 0; i < sourceColumnCount; i++) {
					int type = sourceCursor.getType(i);
					switch (type) {
					case Cursor.FIELD_TYPE_FLOAT:
						values.put(sourceCursor.getColumnName(i), sourceCursor.getFloat(i));
						break;
					case Cursor.FIELD_TYPE_INTEGER:
						values.put(sourceCursor.getColumnName(i), sourceCursor.getLong(i));
						break;
					case Cursor.FIELD_TYPE_STRING:
						values.put(sourceCursor.getColumnName(i), sourceCursor.getString(i));
						break;
					case Cursor.FIELD_TYPE_BLOB:
						values.put(sourceCursor.getColumnName(i), sourceCursor.getBlob(i));
						break;
					}
				}
			}
		} finally {
			IoUtils.closeCursor(sourceCursor);
		}
    	Long threadId = values.getAsLong("thread_id");
    	if (threadId == null) {
    		LogHelper.error(TAG, "threadId is null,importPduAndAddressToLocalByMsgId faild!! msgid=" + messageId);    		
    	} else {
    		HashSet<String> recipients = getThreadRecipients(context, threadId);

    		ContentValues localValues = convertValues(context, values, recipients);
    		Uri insertedUri;
    		SelectionUtils.prepareValues(localValues);
			try {
				insertedUri = resolver.insert(localDBUri, localValues);
			} catch (Exception e) {
				LogHelper.error(e);
				return result;
			}

    		if (insertedUri == null)
    			return result;

    		Integer integer = localValues.getAsInteger("m_type");
    		int type = integer != null ? MmsProvider.getAddressType(integer.intValue()) : 0;

    		insertAddresses(context, ContentUris.parseId(insertedUri), type, recipients);
    		// Returns true once the message row exists, because failures while inserting addresses
    		// are only logged inside insertAddress.
    		result = true;
    	}
    	
    	return result;
    }
}
