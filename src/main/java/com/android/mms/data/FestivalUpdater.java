/*
 * Fills a local SQLite cache of festival greeting content from remote JSON services: category
 * messages, couplets, text pictures, sincere messages with popularity counts, keyword-searched CTS
 * texts and easter-egg animations. Each update method compares a server version with one kept in
 * MMS shared preferences and, on a change, wipes and reloads its tables in a transaction before
 * saving the version. Most getMore methods page in further rows, using the smallest stored id as
 * the start marker. Every request goes through httpGetResponse, which demands a JSON result of
 * "ok", and images or animations are stored once per URL in the data table. All work blocks the
 * calling thread.
 */
package com.android.mms.data;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.android.mms.LogTag;
import com.android.mms.util.MmsPreferenceManager;
import com.miui.mmslite.R;
import com.xiaomi.mms.utils.log.LogHelper;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.ProxySelector;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FestivalUpdater {
    private static final boolean LOGV = false;
    private static final String PREF_COUPLET_VERSION = "festival_couplet_version";
    private static final String PREF_EASTER_EGGS_UPDATE_TIME = "festival_easteregg_update_time";
    private static final String PREF_EASTER_EGGS_VERSION = "festival_easteregg_version";
    private static final String PREF_MESSAGE_VERSION = "festival_message_version";
    private static final String PREF_SINCEREMESSAGE_VERSION = "festival_sinceremessage_version";
    private static final String PREF_TEXTPICTURE_VERSION = "festival_textpicture_version";
    /**
     * Thirty seconds each; httpGet uses SO_TIMEOUT for both the connect timeout and the read
     * timeout.
     */
    private static final int REQUEST_TIMEOUT = 30000;
    private static final int SO_TIMEOUT = 30000;
    private static final int TYPE_MARKER_MIN = -1;
    /**
     * Format templates filled by String.format, which inserts arguments exactly as given, so text
     * holding reserved URL characters must be encoded first, as getMoreCtsMessagesFromServer does
     * for its keyword.
     */
    private static final String URL_CATEGORIES = "http://sms-resources.example/sms/res/categories?width=%s";
    private static final String URL_COUPLETS = "http://greetings.example/couplet?type=%d&startId=%d&count=%d";
    private static final String URL_COUPLET_TYPES = "http://greetings.example/couplet/types";
    private static final String URL_COUPLET_VERSION = "http://greetings.example/version?name=couplet";
    private static final String URL_CTSS = "http://greetings.example/cts?keyword=%s&type=%d&pos=%d&count=%d";
    private static final String URL_EASTER_EGGS = "http://sms-resources.example/sms/eggs/list?width=%s";
    private static final String URL_EASTER_EGGS_VERSION = "http://sms-resources.example/sms/eggs/version";
    private static final String URL_MESSAGES = "http://sms-resources.example/sms/res/messages?cat=%s&marker=%s&count=%s";
    private static final String URL_MESSAGE_VERSION = "http://sms-resources.example/sms/res/version";
    public static final String URL_MIXIN_SERVER_HOST = "http://greetings.example/";
    private static final String URL_SINCEREMESSAGES = "http://greetings.example/sinceremessage?type=%d&startId=%d&count=%d";
    private static final String URL_SINCEREMESSAGE_POPULARITY = "http://greetings.example/sinceremessage/popularitys?ids=%s";
    private static final String URL_SINCEREMESSAGE_TYPES = "http://greetings.example/sinceremessage/types";
    private static final String URL_SINCEREMESSAGE_VERSION = "http://greetings.example/version?name=sinceremessage";
    private static final String URL_TEXTPICTURES = "http://greetings.example/textpicture?type=%d&startId=%d&count=%d";
    private static final String URL_TEXTPICTURE_TYPES = "http://greetings.example/textpicture/types";
    private static final String URL_TEXTPICTURE_VERSION = "http://greetings.example/version?name=textpicture";
    /**
     * Page sizes sent as the count parameter of the paging requests; these are non-final statics,
     * so a change here affects every instance and every later request.
     */
    private static int MESSAGE_INCREMENTAL_SIZE = 10;
    private static int COUPLET_INCREMENTAL_SIZE = 10;
    private static int TEXTPICTURE_INCREMENTAL_SIZE = 10;
    private static int CTS_INCREMENTAL_SIZE = 10;
    private static int SINCEREMESSAGE_INCREMENTAL_SIZE = 10;
    /**
     * Localized title written into the pseudo sincere-message type row whose type_id is -1.
     */
    private final String mAllSincereMessageTypeName;
    private final Context mContext;
    /**
     * Used by every method. The nested beginTransaction calls below rely on SQLiteDatabase
     * nesting, where an inner transaction commits only when its outermost one does.
     */
    private final SQLiteDatabase mDatabase;
    /**
     * Screen width in pixels, sent as the width parameter of the category and easter-egg list
     * requests.
     */
    private final int mScreenWidth;
    /**
     * JSON key names shared by the parsers; several constants map to the same key, for example
     * "type".
     */
    public static final String J_RESULT = "result";
    public static final String J_RESULT_OK = "ok";
    public static final String J_DATA = "data";
    public static final String J_ENTRIES = "entries";
    public static final String J_CATEGORY_TITLE = "title";
    public static final String J_CATEGORY_ID = "gid";
    public static final String J_CATEGORY_IMAGE_URL = "imageUrl";
    public static final String J_CATEGORY_DESC_IMAGE_URL = "descImageUrl";
    public static final String J_CATEGORY_DESC_TEXT = "descText";
    public static final String J_CATEGORY_SMS_COUNT = "count";
    public static final String J_CATEGORY_MESSAGES = "message";
    public static final String J_MESSAGE_ID = "mid";
    public static final String J_MESSAGE_TEXT = "text";

    // Rethrows any throwable, checked or not, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        // The cast to T is unchecked and erased, so nothing is tested at run time and the original
        // throwable leaves unchanged, whether it is checked or not.
        throw (T) t;
    }

    /**
     * Reads the screen width and the localized all-types title once; the database passed in must
     * already hold the tables queried and written below.
     */
    public FestivalUpdater(Context ctx, SQLiteDatabase db) {
        this.mContext = ctx;
        this.mDatabase = db;
        DisplayMetrics metrics = new DisplayMetrics();
        // Taken from the application context's resources when the updater is built and never
        // refreshed afterwards.
        this.mScreenWidth = this.mContext.getApplicationContext().getResources().getDisplayMetrics().widthPixels;
        this.mAllSincereMessageTypeName = this.mContext.getApplicationContext().getResources().getString(R.string.sincere_message_type_all);
    }

    /**
     * Reloads all categories and their first messages when the server version differs from the
     * stored one. The stored default is 0, so a first run always reloads unless the server reports
     * 0. The version is saved only after parseAndInsertCategories returns, so a failed download or
     * parse keeps the old version and the next call tries again.
     */
    public void updateMessagesFromServer() throws JSONException {
        JSONObject response = httpGetResponse(URL_MESSAGE_VERSION);
        // The version is the long held directly in the data field; a missing or non-numeric field
        // throws JSONException to the caller.
        long version = response.getLong("data");
        SharedPreferences prefs = MmsPreferenceManager.getMmsSharedPreferences(this.mContext);
        if (version != prefs.getLong(PREF_MESSAGE_VERSION, 0)) {
            response = httpGetResponse(String.format(URL_CATEGORIES, Integer.valueOf(this.mScreenWidth)));
            parseAndInsertCategories(response.getJSONArray("data"));
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong(PREF_MESSAGE_VERSION, version);
            editor.commit();
        }
    }

    /**
     * Pages more messages of one category into the messages table, passing the smallest message_id
     * already stored as the marker and MESSAGE_INCREMENTAL_SIZE as the count.
     */
    public void getMoreMessagesFromServer(long categoryId) throws DatabaseContentException, JSONException {
        // MIN is an aggregate, so this query yields one row even for a category with no messages;
        // that row's value is then NULL rather than absent.
        Cursor cursor = this.mDatabase.rawQuery("SELECT MIN(message_id) FROM messages WHERE category_id=" + categoryId, null);
        if (cursor == null) {
            throw new DatabaseContentException();
        }
        try {
            if (cursor.moveToFirst()) {
                long marker = cursor.getLong(0);
                JSONObject response = httpGetResponse(String.format(URL_MESSAGES, Long.valueOf(categoryId), Long.valueOf(marker), Integer.valueOf(MESSAGE_INCREMENTAL_SIZE)));
                // Entries sit under data.entries here, unlike the version and type responses,
                // whose payload is the data field itself.
                parseAndInsertMessages(response.getJSONObject("data").getJSONArray(J_ENTRIES), categoryId);
            }
        } finally {
            // Closed only after the download and insert, so the cursor stays open for the whole
            // network call.
            cursor.close();
        }
    }

    /**
     * Downloads url and returns the parsed JSON only when its top-level result field equals "ok".
     * Any other result raises JSONContentException, a null entity raises HttpReadException, and a
     * body that is not JSON or lacks result raises JSONException.
     */
    private JSONObject httpGetResponse(String url) {
        try {
            HttpEntity entity = httpGet(url);
            if (entity == null) {
                throw new HttpReadException();
            }
            // UTF-8 is the fallback charset, used only when the response does not declare one.
            String str = EntityUtils.toString(entity, "UTF-8");
            JSONObject json = new JSONObject(str);
            if (J_RESULT_OK.equals(json.getString(J_RESULT))) {
                return json;
            }
            throw new JSONContentException();
        } catch (Throwable t) {
            // Passes HttpReadException, JSONContentException, JSONException or any other failure
            // through unchanged; rethrow never returns, and the throw keyword only lets the method
            // end without a return statement.
            throw rethrow(t);
        }
    }

    /**
     * Performs one GET with a fresh DefaultHttpClient on every call and returns the entity of a
     * 200 response; transport errors and any other status all surface as HttpReadException.
     */
    private HttpEntity httpGet(String url) {
        try {
            LogTag.verbose("Festival updater is downloading %s", url);
            BasicHttpParams httpParameters = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParameters, SO_TIMEOUT);
            HttpConnectionParams.setSoTimeout(httpParameters, SO_TIMEOUT);
            DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
            // Through the system's proxy, when one is set.
            httpClient.setRoutePlanner(new ProxySelectorRoutePlanner(
                    httpClient.getConnectionManager().getSchemeRegistry(), ProxySelector.getDefault()));
            HttpResponse response;
            try {
                response = httpClient.execute(new HttpGet(url));
            } catch (ClientProtocolException e) {
                throw new HttpReadException();
            } catch (IOException e) {
                throw new HttpReadException();
            }
            // Any status other than exactly 200, including other 2xx codes, is treated as a
            // failure.
            if (response.getStatusLine().getStatusCode() != 200) {
                throw new HttpReadException();
            }
            // The entity is returned unread, so the caller must consume it; both callers also
            // check it for null.
            return response.getEntity();
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Returns the _id of the data row caching url, downloading and inserting the bytes on a miss.
     * Type 1 marks category images and type 2 easter-egg animations, matching the cleanup deletes
     * later in the file. A hit matches on url alone, so an existing row is reused whatever its
     * type.
     */
    private long getDataIdByUrl(int type, String url) {
        try {
            Cursor cursor = this.mDatabase.query("data", new String[]{"_id"}, "url=?", new String[]{url}, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        long j = cursor.getLong(0);
                        return j;
                    }
                } finally {
                    cursor.close();
                }
            }
            // Reached on a cache miss or when query returned null; the download runs outside any
            // transaction.
            HttpEntity entity = httpGet(url);
            if (entity == null) {
                throw new HttpReadException();
            }
            byte[] data = null;
            try {
                data = EntityUtils.toByteArray(entity);
            } catch (ParseException e) {
                throw new HttpReadException();
            } catch (IOException e2) {
                throw new HttpReadException();
            }
            // An empty body is rejected, so a zero-length blob is never cached.
            if (data == null || data.length <= 0) {
                throw new HttpReadException();
            }
            ContentValues values = new ContentValues(3);
            values.put("type", Integer.valueOf(type));
            values.put("url", url);
            values.put("data", data);
            // insert returns the new row id, or -1 if the insert fails, and that value goes
            // straight back to the caller.
            return this.mDatabase.insert("data", null, values);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    public static final String J_TYPE = "type";

    /**
     * Rebuilds the categories and messages tables from a two-dimensional array: each outer element
     * is a row of category objects, and the outer index is stored in the row column. Images are
     * fetched in a first pass, before the transaction opens, which keeps network waits out of it;
     * the second pass then replaces everything atomically.
     */
    private void parseAndInsertCategories(JSONArray categories) throws JSONException {
        int i;
        int j;
        JSONObject category;
        // Maps each image URL to its data _id; repeated URLs are served by the cache in
        // getDataIdByUrl after their first download.
        HashMap<String, Long> imageMaps = new HashMap<String, Long>();
        i = 0;
        while (i < categories.length() ) {
            JSONArray category_row = categories.getJSONArray(i);
            j = 0;
            while (j < category_row.length()) {
                // Interruption here returns before any table is touched, though images already
                // downloaded stay in the data table.
                if (Thread.currentThread().isInterrupted()) {
                    LogTag.warn("Category parseAndInsert interrupted.", new Object[0]);
                    return;
                }
                category = category_row.getJSONObject(j);
                // optString with a null fallback yields null for a missing key, so absent images
                // are skipped here and later get null from the map lookup.
                String imageUrl = category.optString(J_CATEGORY_IMAGE_URL, null);
                String descImageUrl = category.optString(J_CATEGORY_DESC_IMAGE_URL, null);
                if (imageUrl != null) {
                    imageMaps.put(imageUrl, getDataIdByUrl(1, imageUrl));
                }
                if (descImageUrl != null) {
                    imageMaps.put(descImageUrl, getDataIdByUrl(1, descImageUrl));
                }
                j++;
            }
            i++;
        }
        this.mDatabase.beginTransaction();
        try {
            // Both tables are cleared first, so categories the server no longer lists disappear
            // along with their messages.
            this.mDatabase.delete("categories", null, null);
            this.mDatabase.delete("messages", null, null);
            int row = 0;
            while (row < categories.length()) {
                JSONArray category_row = categories.getJSONArray(row);
                j = 0;
                while (j < category_row.length()) {
                    // Returning here skips setTransactionSuccessful, so endTransaction in the
                    // finally block rolls back the deletes and every insert made so far.
                    if (Thread.currentThread().isInterrupted()) {
                        LogTag.warn("Category parseAndInsert interrupted.", new Object[0]);
                        return;
                    }
                    category = category_row.getJSONObject(j);
                    long categoryId = category.getLong("gid");
                    String title = category.getString("title");
                    String descText = category.optString(J_CATEGORY_DESC_TEXT, null);
                    int smsCount = category.getInt("count");
                    String iconUrl = category.optString(J_CATEGORY_IMAGE_URL, null);
                    String descIconUrl = category.optString(J_CATEGORY_DESC_IMAGE_URL, null);
                    ContentValues values = new ContentValues();
                    values.put("category_id", Long.valueOf(categoryId));
                    values.put("row", Integer.valueOf(row));
                    values.put("title", title);
                    // A null URL has no entry in the map, so image_id is stored as null.
                    values.put("image_id", (Long) imageMaps.get(iconUrl));
                    values.put("desc_image_id", (Long) imageMaps.get(descIconUrl));
                    values.put("image_text", descText);
                    values.put("sms_count", Integer.valueOf(smsCount));
                    this.mDatabase.insert("categories", null, values);
                    // Opens a nested transaction that commits only when this outer one does.
                    parseAndInsertMessages(category.getJSONArray(J_CATEGORY_MESSAGES), categoryId);
                    j++;
                }
                row++;
            }
            // Drops cached category images (type 1) that no category refers to any more, inside
            // the same transaction so the cleanup lands together with the new rows.
            this.mDatabase.delete("data", "type=1 AND _id NOT IN (SELECT image_id FROM categories UNION SELECT desc_image_id FROM categories)", null);
            this.mDatabase.setTransactionSuccessful();
        } finally {
            this.mDatabase.endTransaction();
        }
    }

    /**
     * Inserts one message row per entry under categoryId. mid and text are required, so a
     * malformed entry throws JSONException and rolls back this batch together with any enclosing
     * transaction. A conflicting row is not replaced: insert reports the failure by returning -1
     * rather than throwing.
     */
    private void parseAndInsertMessages(JSONArray messages, long categoryId) throws JSONException {
        this.mDatabase.beginTransaction();
        try {
            for (int i = 0; i < messages.length(); i++) {
                JSONObject msgObject = messages.getJSONObject(i);
                long messageId = msgObject.getLong(J_MESSAGE_ID);
                String messageText = msgObject.getString(J_MESSAGE_TEXT);
                ContentValues values = new ContentValues();
                values.put("message_id", Long.valueOf(messageId));
                values.put("category_id", Long.valueOf(categoryId));
                values.put("text", messageText);
                this.mDatabase.insert("messages", null, values);
            }
            this.mDatabase.setTransactionSuccessful();
        } finally {
            this.mDatabase.endTransaction();
        }
    }

    /**
     * Same version check as the messages update, but couplet_update_timestamp is rewritten after
     * every successful version fetch, whether or not the version changed.
     */
    public void updateCoupletsFromServer() throws JSONException {
        JSONObject response = httpGetResponse(URL_COUPLET_VERSION);
        long version = response.getLong("data");
        SharedPreferences prefs = MmsPreferenceManager.getMmsSharedPreferences(this.mContext);
        if (version == prefs.getLong(PREF_COUPLET_VERSION, 0)) {
            prefs.edit().putLong("couplet_update_timestamp", System.currentTimeMillis()).commit();
        } else {
            response = httpGetResponse(URL_COUPLET_TYPES);
            parseAndInsertCoupletTypeRows(response.getJSONArray("data"));
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong(PREF_COUPLET_VERSION, version);
            editor.putLong("couplet_update_timestamp", System.currentTimeMillis()).commit();
            editor.commit();
        }
    }

    /**
     * Reads the completed flag of one couplet type, returning 0 when the type row is missing or
     * the column holds a non-integer such as NULL.
     */
    private int getCoupletTypeDownloadCompletedValue(int type) throws DatabaseContentException {
        int completed = 0;
        Cursor cursor = null;
        try {
            cursor = this.mDatabase.rawQuery("SELECT type_id,completed FROM couplet_types WHERE type_id = " + type, null);
            if (cursor == null) {
                throw new DatabaseContentException();
            }
            if (cursor.moveToFirst() && Cursor.FIELD_TYPE_INTEGER == cursor.getType(1)) {
                completed = cursor.getInt(1);
            }
        } finally {
            cursor.close();
        }
        return completed;
    }

    /**
     * Returns -1 when the type is fully downloaded, otherwise the smallest couplet_id held for the
     * type; a type of 0 or below searches every type. Example: couplets 105, 98 and 120 of type 3
     * give 98.
     */
    public int getCoupletMarker(int couplet_type) throws DatabaseContentException {
        if (getCoupletTypeDownloadCompletedValue(couplet_type) == 1) {
            return -1;
        }
        String str = "SELECT MIN(couplet_id) FROM couplet";
        if (couplet_type > 0) {
            str = str + " WHERE type=" + couplet_type;
        }
        Cursor cursor = this.mDatabase.rawQuery(str, null);
        if (cursor == null) {
            throw new DatabaseContentException();
        }
        // -1 is also the result if the cursor has no row; callers treat -1 as nothing more to
        // fetch.
        int id = -1;
        try {
            if (cursor.moveToFirst()) {
                id = cursor.getInt(0);
            }
        } finally {
            cursor.close();
        }
        return id;
    }

    public static final String J_COUPLET_TYPE = "type";
    public static final String J_COUPLET_TYPE_ID = "type";
    public static final String J_COUPLET_TYPE_COUNT = "count";
    public static final String J_COUPLET_TYPE_TITLE = "title";
    public static final String J_COUPLET_TYPE_DATA = "data";
    public static final String J_COUPLET_TYPE_DESCTEXT = "descText";
    public static final String J_COMPLETED = "completed";
    public static final String J_COUPLET_ID = "id";
    public static final String J_COUPLET_NAME = "name";
    public static final String J_COUPLET_LEFT = "left";
    public static final String J_COUPLET_RIGHT = "right";
    public static final String J_COUPLET_TOP = "top";
    public static final String J_COUPLET_TAG = "tag";

    /**
     * Fetches the next page of a type, starting from getCoupletMarker, and marks the type
     * completed once the server's completed field is non-zero; a -1 marker skips the request
     * entirely.
     */
    public void getMoreCoupletsFromServer(int couplet_type) throws DatabaseContentException, JSONException {
        int couplet_start_marker = getCoupletMarker(couplet_type);
        if (couplet_start_marker != -1) {
            JSONObject response = httpGetResponse(String.format(URL_COUPLETS, Integer.valueOf(couplet_type), Integer.valueOf(couplet_start_marker), Integer.valueOf(COUPLET_INCREMENTAL_SIZE)));
            parseAndInsertCouplets(response.getJSONArray("data"), couplet_type);
            // The flag is only ever set to 1 here; only a full reload through
            // parseAndInsertCoupletTypeRows puts it back to 0.
            if (response.optInt(J_COMPLETED, 0) != 0) {
                ContentValues values = new ContentValues();
                values.put(J_COMPLETED, Integer.valueOf(1));
                this.mDatabase.update("couplet_types", values, "type_id=" + couplet_type, null);
            }
        }
    }

    /**
     * Replaces couplet_types and couplet with the server's type list. Each type object carries its
     * first batch of couplets in its data array, and every type row starts with completed set to
     * 0.
     */
    private void parseAndInsertCoupletTypeRows(JSONArray datArray) throws JSONException {
        int i;
        JSONObject obj;
        this.mDatabase.beginTransaction();
        try {
            this.mDatabase.delete("couplet_types", null, null);
            this.mDatabase.delete("couplet", null, null);
            i = 0;
            while (i < datArray.length()) {
                // An interrupt returns without marking success, so endTransaction discards this
                // whole reload.
                if (Thread.currentThread().isInterrupted()) {
                    LogTag.warn("Category parseAndInsert interrupted.", new Object[0]);
                    return;
                }
                obj = datArray.getJSONObject(i);
                int type_id = obj.getInt("type");
                int count = obj.getInt("count");
                // optString without a fallback yields an empty string, not null, for a missing
                // key.
                String title = obj.optString("title");
                String descText = obj.optString(J_COUPLET_TYPE_DESCTEXT);
                ContentValues couplet_type_values = new ContentValues();
                couplet_type_values.put("type_id", Integer.valueOf(type_id));
                couplet_type_values.put(J_COUPLET_TYPE_COUNT, Integer.valueOf(count));
                couplet_type_values.put(J_COUPLET_TYPE_TITLE, title);
                couplet_type_values.put("desc_text", descText);
                couplet_type_values.put(J_COMPLETED, Integer.valueOf(0));
                this.mDatabase.insert("couplet_types", null, couplet_type_values);
                parseAndInsertCouplets(obj.getJSONArray(J_COUPLET_TYPE_DATA), type_id);
                i++;
            }
            this.mDatabase.setTransactionSuccessful();
        } finally {
            this.mDatabase.endTransaction();
        }
    }

    /**
     * Inserts one couplet row per entry under the given type; only id is required, and left,
     * right, top and tag become empty strings when missing.
     */
    private void parseAndInsertCouplets(JSONArray datArray, int type) throws JSONException {
        this.mDatabase.beginTransaction();
        try {
            for (int i = 0; i < datArray.length(); i++) {
                JSONObject obj = datArray.getJSONObject(i);
                int id = obj.getInt("id");
                String left = obj.optString(J_COUPLET_LEFT);
                String right = obj.optString(J_COUPLET_RIGHT);
                String topString = obj.optString(J_COUPLET_TOP);
                String tag = obj.optString(J_COUPLET_TAG);
                ContentValues values = new ContentValues();
                values.put("couplet_id", Integer.valueOf(id));
                values.put(J_COUPLET_LEFT, left);
                values.put(J_COUPLET_RIGHT, right);
                values.put(J_COUPLET_TOP, topString);
                values.put("type", Integer.valueOf(type));
                values.put(J_COUPLET_TAG, tag);
                this.mDatabase.insert("couplet", null, values);
            }
            this.mDatabase.setTransactionSuccessful();
        } finally {
            this.mDatabase.endTransaction();
        }
    }

    public static final String J_TEXTPICTURE_ID = "id";
    public static final String J_TEXTPICTURE_POS = "pos";
    public static final String J_TEXTPICTURE_TAG = "tag";
    public static final String J_TEXTPICTURE_TEXT = "text";
    public static final String J_TEXTPICTURE_TYPE = "type";
    public static final String J_TEXTPICTURE_NAME = "name";
    public static final String J_TEXTPICTURE_TYPE_ID = "type";
    public static final String J_TEXTPICTURE_TYPE_COUNT = "count";
    public static final String J_TEXTPICTURE_TYPE_TITLE = "title";
    public static final String J_TEXTPICTURE_TYPE_DATA = "data";
    public static final String J_TEXTPICTURE_TYPE_DESCTEXT = "descText";

    /**
     * Unlike the couplet update, no timestamp is stored, and nothing is written when the version
     * is unchanged.
     */
    public void updateTextPicturesFromServer() throws JSONException {
        JSONObject response = httpGetResponse(URL_TEXTPICTURE_VERSION);
        long version = response.getLong("data");
        SharedPreferences prefs = MmsPreferenceManager.getMmsSharedPreferences(this.mContext);
        if (version != prefs.getLong(PREF_TEXTPICTURE_VERSION, 0)) {
            response = httpGetResponse(URL_TEXTPICTURE_TYPES);
            parseAndInsertTextPictureTypeRows(response.getJSONArray("data"));
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong(PREF_TEXTPICTURE_VERSION, version);
            editor.commit();
        }
    }

    /**
     * Pages text pictures of one type with no completed check: the smallest textpic_id held
     * becomes startId, every call reaches the server, and the cursor stays open through the
     * request.
     */
    public void getMoreTextPicturesFromServer(int text_picture_type) throws DatabaseContentException, JSONException {
        Cursor cursor = this.mDatabase.rawQuery("SELECT MIN(textpic_id) FROM textpicture WHERE type=" + text_picture_type, null);
        if (cursor == null) {
            throw new DatabaseContentException();
        }
        // 0 would be used only if the cursor had no row, which an aggregate query never returns.
        long text_picture_start_marker = 0;
        try {
            if (cursor.moveToFirst()) {
                text_picture_start_marker = cursor.getLong(0);
            }
            JSONObject response = httpGetResponse(String.format(URL_TEXTPICTURES, Integer.valueOf(text_picture_type), Long.valueOf(text_picture_start_marker), Integer.valueOf(TEXTPICTURE_INCREMENTAL_SIZE)));
            parseAndInsertTextPictures(response.getJSONArray("data"), text_picture_type);
        } finally {
            cursor.close();
        }
    }

    /**
     * Same wipe-and-reload pattern as the couplet types, without a descText or completed column;
     * an interrupt rolls the whole reload back.
     */
    private void parseAndInsertTextPictureTypeRows(JSONArray data) throws JSONException {
        int i;
        JSONObject obj;
        this.mDatabase.beginTransaction();
        try {
            this.mDatabase.delete("textpicture_types", null, null);
            this.mDatabase.delete("textpicture", null, null);
            i = 0;
            while (i < data.length()) {
                if (Thread.currentThread().isInterrupted()) {
                    LogTag.warn("textpicture type list parseAndInsert interrupted.", new Object[0]);
                    return;
                }
                obj = data.getJSONObject(i);
                int type_id = obj.getInt("type");
                int count = obj.getInt(J_TEXTPICTURE_TYPE_COUNT);
                String title = obj.optString(J_TEXTPICTURE_TYPE_TITLE);
                ContentValues couplet_type_values = new ContentValues();
                couplet_type_values.put("type_id", Integer.valueOf(type_id));
                couplet_type_values.put(J_TEXTPICTURE_TYPE_COUNT, Integer.valueOf(count));
                couplet_type_values.put(J_TEXTPICTURE_TYPE_TITLE, title);
                this.mDatabase.insert("textpicture_types", null, couplet_type_values);
                parseAndInsertTextPictures(obj.getJSONArray(J_TEXTPICTURE_TYPE_DATA), type_id);
                i++;
            }
            this.mDatabase.setTransactionSuccessful();
        } finally {
            this.mDatabase.endTransaction();
        }
    }

    /**
     * Inserts one textpicture row per entry; pos is stored as the raw string, and missing text,
     * pos, tag or name fields become empty strings.
     */
    private void parseAndInsertTextPictures(JSONArray data, int type) throws JSONException {
        this.mDatabase.beginTransaction();
        try {
            for (int i = 0; i < data.length(); i++) {
                JSONObject obj = data.getJSONObject(i);
                int id = obj.getInt("id");
                String text = obj.optString(J_TEXTPICTURE_TEXT);
                String pos_string = obj.optString(J_TEXTPICTURE_POS);
                String tag = obj.optString(J_TEXTPICTURE_TAG);
                String pic_name = obj.optString(J_TEXTPICTURE_NAME);
                ContentValues values = new ContentValues();
                values.put("textpic_id", Integer.valueOf(id));
                values.put("type", Integer.valueOf(type));
                values.put(J_TEXTPICTURE_POS, pos_string);
                values.put(J_TEXTPICTURE_TEXT, text);
                values.put(J_TEXTPICTURE_TAG, tag);
                values.put(J_TEXTPICTURE_NAME, pic_name);
                this.mDatabase.insert("textpicture", null, values);
            }
            this.mDatabase.setTransactionSuccessful();
        } finally {
            this.mDatabase.endTransaction();
        }
    }

    public static final String J_SINCEREMESSAGE_ID = "id";
    public static final String J_SINCEREMESSAGE_TEXT = "text";
    public static final String J_SINCEREMESSAGE_TYPE = "type";
    public static final String J_SINCEREMESSAGE_TAG = "tag";
    public static final String J_SINCEREMESSAGE_NAME = "name";
    public static final String J_SINCEREMESSAGE_POPULARITY = "popularity";
    public static final String J_SINCEREMESSAGE_TYPE_ID = "type";
    public static final String J_SINCEREMESSAGE_TYPE_COUNT = "count";
    public static final String J_SINCEREMESSAGE_TYPE_TITLE = "title";
    public static final String J_SINCEREMESSAGE_TYPE_ORDER = "order";
    public static final String J_SINCEREMESSAGE_TYPE_GROUP = "group";
    public static final String J_SINCEREMESSAGE_TYPE_DATA = "data";
    public static final String J_SINCEREMESSAGE_TYPE_DESCTEXT = "descText";

    /**
     * keys goes into the URL unencoded. An empty or null keys returns false without any request;
     * otherwise the result of the parse is returned.
     */
    public boolean updateSincereMessagePopularityFromServer(String keys) throws JSONException {
        if (TextUtils.isEmpty(keys)) {
            return false;
        }
        JSONObject response = httpGetResponse(String.format(URL_SINCEREMESSAGE_POPULARITY, keys));
        return parseAndInsertSincereMessagePopularitys(response.getJSONObject(J_DATA));
    }

    /**
     * Expects data to map message ids, as string keys, to popularity numbers; each valid pair
     * updates that row's popularity and sets ptime to the current Unix time in seconds. Keys that
     * are not integers are logged and skipped, as are ids of 0 or less and popularities that are
     * negative or not numeric. Any other failure is logged and rolls the batch back, yet the
     * method still returns true.
     */
    private boolean parseAndInsertSincereMessagePopularitys(JSONObject data) {
        this.mDatabase.beginTransaction();
        try {
            Iterator elementiterator = data.keys();
            while (elementiterator.hasNext()) {
                String strKey = elementiterator.next().toString();
                // Example: {"12": 40, "x": 3, "15": "n"} updates message 12 only, because "x"
                // fails parseInt and "15" falls back to -1.
                int iPopularity = data.optInt(strKey, -1);
                try {
                    int iSincereMessageId = Integer.parseInt(strKey);
                    if (iSincereMessageId > 0 && 0 <= iPopularity) {
                        ContentValues values = new ContentValues();
                        values.put(J_SINCEREMESSAGE_POPULARITY, Integer.valueOf(iPopularity));
                        values.put("ptime", Long.valueOf(System.currentTimeMillis() / 1000));
                        this.mDatabase.update("sinceremessage", values, "message_id=" + iSincereMessageId, null);
                    }
                } catch (NumberFormatException e) {
                    LogHelper.error(e);
                }
            }
            this.mDatabase.setTransactionSuccessful();
        } catch (Exception e2) {
            LogHelper.error(e2);
        } finally {
            this.mDatabase.endTransaction();
        }
        return true;
    }

    /**
     * Returns true only when the server version differed and the tables were reloaded; when the
     * version is equal, only the check timestamp is stored and false is returned.
     */
    public boolean updateSincereMessagesFromServer() throws JSONException {
        JSONObject response = httpGetResponse(URL_SINCEREMESSAGE_VERSION);
        long version = response.getLong("data");
        SharedPreferences prefs = MmsPreferenceManager.getMmsSharedPreferences(this.mContext);
        if (version == prefs.getLong(PREF_SINCEREMESSAGE_VERSION, 0)) {
            prefs.edit().putLong("sinceremessage_update_timestamp", System.currentTimeMillis()).commit();
        } else {
            response = httpGetResponse(URL_SINCEREMESSAGE_TYPES);
            // The combined marker from the per-type batches, used below as the pseudo type's
            // starting marker.
            int marker = parseAndInsertSincereMessageTypeRows(response.getJSONArray("data"));
            // Pseudo type that stands for all sincere message types.
            ContentValues values = new ContentValues();
            // Inserted after the type reload's transaction has ended, so this row is written on
            // its own with order 0 and an empty group.
            values.put("type_id", Integer.valueOf(-1));
            values.put(J_SINCEREMESSAGE_TYPE_TITLE, this.mAllSincereMessageTypeName);
            values.put("marker", Integer.valueOf(marker));
            values.put("completed", Integer.valueOf(0));
            values.put("odr", Integer.valueOf(0));
            values.put("grp", "");
            this.mDatabase.insert("sinceremessage_types", null, values);
            // Version and timestamp are saved through two separate editors, each commit writing
            // synchronously.
            prefs.edit().putLong(PREF_SINCEREMESSAGE_VERSION, version).commit();
            prefs.edit().putLong("sinceremessage_update_timestamp", System.currentTimeMillis()).commit();
            return true;
        }
        return false;
    }

    /**
     * Integer.MAX_VALUE as iMarker means no message was parsed, so the stored marker is kept, and
     * completed is only ever raised to 1, never cleared here. Example: (7, MAX_VALUE, 1) sets only
     * completed on type 7, while (7, MAX_VALUE, 0) issues no update at all.
     */
    public void updateSincereMessageMarkerAndCompleted(int iType, int iMarker, int iCompleted) {
        if (Integer.MAX_VALUE != iMarker || 1 == iCompleted) {
            ContentValues values = new ContentValues();
            if (Integer.MAX_VALUE != iMarker) {
                values.put("marker", Integer.valueOf(iMarker));
            }
            if (1 == iCompleted) {
                values.put("completed", Integer.valueOf(iCompleted));
            }
            this.mDatabase.update("sinceremessage_types", values, "type_id=" + iType, null);
        }
    }

    /**
     * Starts from the smaller of the type's own marker and the all-types marker, then stores the
     * smallest id received as the type's new marker; a -1 start means the type or the all-types
     * row is complete, and no request is sent.
     */
    public void getMoreSincereMessagesFromServer(int sincere_message_type) throws DatabaseContentException, JSONException {
        int sincere_message_Start_marker = getSincereMessageMarkerWithAllType(sincere_message_type);
        if (sincere_message_Start_marker != -1) {
            JSONObject response = httpGetResponse(String.format(URL_SINCEREMESSAGES, Integer.valueOf(sincere_message_type), Integer.valueOf(sincere_message_Start_marker), Integer.valueOf(SINCEREMESSAGE_INCREMENTAL_SIZE)));
            // Only the requested type's row is updated, so paging a single type never moves the -1
            // row's marker unless -1 itself was requested.
            updateSincereMessageMarkerAndCompleted(sincere_message_type, parseAndInsertSincereMessages(response.getJSONArray("data"), sincere_message_type), response.optInt(J_COMPLETED, 0) != 0 ? 1 : 0);
        }
    }

    // Returns -1 when the type has been fully downloaded, Integer.MAX_VALUE when the type is unknown.
    private int getSincereMessageOneTypeMarker(int iTypeId) throws DatabaseContentException {
        // Starts at MAX_VALUE, so a type with no row reads as not completed and having no marker.
        int marker = Integer.MAX_VALUE;
        boolean completed = false;
        Cursor cursor = null;
        try {
            cursor = this.mDatabase.rawQuery("SELECT type_id,marker,completed FROM sinceremessage_types WHERE type_id = " + iTypeId, null);
            if (cursor == null) {
                throw new DatabaseContentException();
            }
            if (cursor.moveToFirst()) {
                marker = cursor.getInt(1);
                if (1 == cursor.getInt(2)) {
                    completed = true;
                }
            }
        } finally {
            cursor.close();
        }
        return completed ? -1 : marker;
    }

    /**
     * Combines the type's marker with the pseudo all-types row (-1) by taking the smaller.
     * Example: type 5 at 120 and the all-types row at 80 give 80; if the all-types row is
     * completed, its -1 is smaller and the result is -1, so no download happens. A completed type
     * returns -1 at once.
     */
    public int getSincereMessageMarkerWithAllType(int iTypeId) throws DatabaseContentException {
        int markerTemp1 = getSincereMessageOneTypeMarker(iTypeId);
        if (-1 == markerTemp1) {
            return -1;
        }
        if (-1 == iTypeId) {
            return markerTemp1;
        }
        int markerTemp2 = getSincereMessageOneTypeMarker(-1);
        if (markerTemp2 < markerTemp1) {
            markerTemp1 = markerTemp2;
        }
        return markerTemp1;
    }

    /**
     * Wipes sinceremessage_types and sinceremessage, then for each type inserts its first batch of
     * messages and a type row whose marker is the smallest id in that batch, and returns the
     * combined marker. Any exception, including a JSONException from a malformed entry, is logged
     * and rolls the whole reload back; the returned marker then covers only the types read before
     * the failure.
     */
    private int parseAndInsertSincereMessageTypeRows(JSONArray data) {
        this.mDatabase.beginTransaction();
        int marker = Integer.MAX_VALUE;
        try {
            this.mDatabase.delete("sinceremessage_types", null, null);
            this.mDatabase.delete("sinceremessage", null, null);
            marker = Integer.MAX_VALUE;
            int i = 0;
            while (i < data.length()) {
                if (Thread.currentThread().isInterrupted()) {
                    LogTag.warn("sinceremessage type list parseAndInsert interrupted.", new Object[0]);
                    return marker;
                }
                JSONObject obj = data.getJSONObject(i);
                int type_id = obj.getInt("type");
                int count = obj.getInt(J_SINCEREMESSAGE_TYPE_COUNT);
                String title = obj.optString(J_SINCEREMESSAGE_TYPE_TITLE);
                int iOrder = obj.optInt(J_SINCEREMESSAGE_TYPE_ORDER);
                String strGroup = obj.optString("group", "");
                int marker2 = parseAndInsertSincereMessages(obj.getJSONArray(J_SINCEREMESSAGE_TYPE_DATA), type_id);
                ContentValues couplet_type_values = new ContentValues();
                couplet_type_values.put("type_id", Integer.valueOf(type_id));
                couplet_type_values.put(J_SINCEREMESSAGE_TYPE_COUNT, Integer.valueOf(count));
                couplet_type_values.put(J_SINCEREMESSAGE_TYPE_TITLE, title);
                couplet_type_values.put("marker", Integer.valueOf(marker2));
                couplet_type_values.put(J_COMPLETED, Integer.valueOf(0));
                couplet_type_values.put("odr", Integer.valueOf(iOrder));
                couplet_type_values.put("grp", strGroup);
                this.mDatabase.insert("sinceremessage_types", null, couplet_type_values);
                // Keeps the largest marker seen, but a type with an empty batch yields MAX_VALUE,
                // and the next type's marker then replaces it. Example: markers 30 then 20 give
                // 30, while 30, then an empty type, then 20 give 20.
                if (Integer.MAX_VALUE == marker || marker < marker2) {
                    marker = marker2;
                }
                i++;
            }
            this.mDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            LogHelper.error(e);
        } finally {
            this.mDatabase.endTransaction();
        }
        return marker;
    }

    // Returns the smallest message id inserted, or Integer.MAX_VALUE when nothing was inserted.
    private int parseAndInsertSincereMessages(JSONArray data, int type) throws JSONException {
        this.mDatabase.beginTransaction();
        int marker = Integer.MAX_VALUE;
        try {
            for (int i = 0; i < data.length(); i++) {
                JSONObject obj = data.getJSONObject(i);
                int id = obj.getInt("id");
                String text = obj.optString(J_SINCEREMESSAGE_TEXT);
                // The stored type column comes from each entry's own type field.
                String type_string = obj.optString(J_SINCEREMESSAGE_TYPE);
                String tag = obj.optString(J_SINCEREMESSAGE_TAG);
                String pic_name = obj.optString(J_SINCEREMESSAGE_NAME);
                int iPopularity = obj.optInt(J_SINCEREMESSAGE_POPULARITY, 0);
                ContentValues values = new ContentValues();
                values.put("message_id", Integer.valueOf(id));
                values.put(J_SINCEREMESSAGE_TEXT, text);
                values.put("type", type_string);
                values.put(J_SINCEREMESSAGE_TAG, tag);
                values.put(J_SINCEREMESSAGE_NAME, pic_name);
                values.put(J_SINCEREMESSAGE_POPULARITY, Integer.valueOf(iPopularity));
                values.put("ptime", Long.valueOf(System.currentTimeMillis() / 1000));
                try {
                    // replace removes any row that conflicts on a unique constraint before
                    // inserting, so an id sent again overwrites the older copy and refreshes
                    // ptime. Constraint errors that still occur are dropped silently, others are
                    // logged, and the loop continues either way.
                    this.mDatabase.replace("sinceremessage", null, values);
                } catch (SQLiteConstraintException e) {
                } catch (Exception e2) {
                    LogHelper.error(e2);
                }
                // Keeps a running minimum, even for entries whose write failed. Example: ids 50,
                // 40 and 60 leave marker at 50, then 40, then 40.
                if (marker <= id) {
                    id = marker;
                }
                marker = id;
            }
            this.mDatabase.setTransactionSuccessful();
        } finally {
            this.mDatabase.endTransaction();
        }
        return marker;
    }

    /**
     * Searches the CTS service by keyword and stores each returned text. position is passed both
     * to the request and into every stored row, the page size is SINCEREMESSAGE_INCREMENTAL_SIZE,
     * and the return value is how many texts came back.
     */
    public int getMoreCtsMessagesFromServer(String keyword, int type, int position) throws JSONException {
        String encodedKeyword = keyword;
        if (keyword != null) {
            try {
                // The encoded form is used only in the URL, while the raw keyword is what gets
                // stored; a null keyword is formatted into the URL as the text null.
                encodedKeyword = URLEncoder.encode(keyword, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                // UTF-8 is always supported.
            }
        }
        JSONObject response = httpGetResponse(String.format(URL_CTSS, encodedKeyword, Integer.valueOf(type), Integer.valueOf(position), Integer.valueOf(SINCEREMESSAGE_INCREMENTAL_SIZE)));
        return parseAndInsertCtsMessages(response.getJSONArray("data"), keyword, type, position);
    }

    private int parseAndInsertCtsMessages(JSONArray data, String keyword, int type, int position) throws JSONException {
        int i;
        this.mDatabase.beginTransaction();
        try {
            for (i = 0; i < data.length(); i++) {
                // Each element is a bare string, not an object.
                String text = data.getString(i);
                ContentValues values = new ContentValues();
                values.put("keyword", keyword);
                values.put("type", Integer.valueOf(type));
                values.put("position", Integer.valueOf(position));
                values.put("text", text);
                try {
                    this.mDatabase.insert("cts", null, values);
                } catch (SQLiteConstraintException e) {
                } catch (Exception e2) {
                    LogHelper.error(e2);
                }
            }
            this.mDatabase.setTransactionSuccessful();
        } finally {
            this.mDatabase.endTransaction();
        }
        // Counts every element received, including any whose insert failed.
        return data.length();
    }

    public static final String J_COUNT = "count";
    public static final String J_CODE = "code";
    public static final String J_KEYWORDS = "keywords";
    public static final String J_ANIMATION = "animation";
    public static final String J_BEGIN_DATE = "beginDate";
    public static final String J_END_DATE = "endDate";
    public static final String J_ORDER = "order";
    public static final String J_GROUP = "group";
    public static final String J_TITLE = "title";
    public static final String J_DESCRIPTION = "description";
    public static final String J_DESCTEXT = "descText";

    /**
     * Refreshes the easterEggs table when at least a day has passed since the last refresh and the
     * version changed; the version request itself is sent on every call.
     * PREF_EASTER_EGGS_UPDATE_TIME is written only after a refresh, so an unchanged version leaves
     * the next call free to check again.
     */
    public void updateEasterEggsFromServer() throws JSONException {
        JSONObject response = httpGetResponse(URL_EASTER_EGGS_VERSION);
        long version = response.getLong("data");
        SharedPreferences prefs = MmsPreferenceManager.getMmsSharedPreferences(this.mContext);
        // Checked at most once a day.
        if (System.currentTimeMillis() - prefs.getLong(PREF_EASTER_EGGS_UPDATE_TIME, 0) >= 86400000 && version != prefs.getLong(PREF_EASTER_EGGS_VERSION, 0)) {
            JSONArray easterEggs = httpGetResponse(String.format(URL_EASTER_EGGS, Integer.valueOf(this.mScreenWidth))).getJSONArray("data");
            // All rows are built, and each animation downloaded, before the transaction opens, so
            // a failure part way leaves the table untouched, though animations already cached
            // stay.
            ContentValues[] articles = new ContentValues[easterEggs.length()];
            int i = 0;
            while (i < easterEggs.length()) {
                JSONObject easteregg = easterEggs.getJSONObject(i);
                long beginDate = easteregg.getLong(J_BEGIN_DATE);
                long endDate = easteregg.getLong(J_END_DATE);
                JSONArray day_keywords = easteregg.getJSONArray(J_KEYWORDS);
                // Joins the keywords with commas, so ["a","b"] becomes a,b and an empty array
                // gives an empty string.
                StringBuilder keywordsBuilder = new StringBuilder();
                for (int k = 0; k < day_keywords.length(); k++) {
                    if (keywordsBuilder.length() > 0) {
                        keywordsBuilder.append(",");
                    }
                    keywordsBuilder.append(day_keywords.getString(k));
                }
                long animationId = getDataIdByUrl(2, easteregg.getString(J_ANIMATION));
                ContentValues values = new ContentValues(4);
                values.put("begin_date", Long.valueOf(beginDate));
                values.put("end_date", Long.valueOf(endDate));
                values.put("key_words", keywordsBuilder.toString());
                values.put("animation_id", Long.valueOf(animationId));
                articles[i] = values;
                i++;
            }
            this.mDatabase.beginTransaction();
            try {
                this.mDatabase.delete("easterEggs", null, null);
                for (ContentValues values2 : articles) {
                    this.mDatabase.insert("easterEggs", null, values2);
                }
                // Removes cached animations (type 2) that no new egg refers to, in the same
                // transaction as the swap.
                this.mDatabase.delete("data", "type=2 AND _id NOT IN (SELECT animation_id FROM easterEggs)", null);
                this.mDatabase.setTransactionSuccessful();
            } finally {
                this.mDatabase.endTransaction();
            }
            // Reached only after the transaction has finished without throwing, so a failed delete
            // or insert leaves the stored version and time unchanged for a retry.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong(PREF_EASTER_EGGS_VERSION, version);
            editor.putLong(PREF_EASTER_EGGS_UPDATE_TIME, System.currentTimeMillis());
            editor.commit();
        }
    }
}
