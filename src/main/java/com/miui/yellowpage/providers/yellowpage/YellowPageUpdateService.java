package com.miui.yellowpage.providers.yellowpage;

import android.app.IntentService;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.miui.mmslite.R;
import com.miui.yellowpage.service.YellowPageUrls;
import com.miui.yellowpage.model2.CallRecord;
import com.miui.yellowpage.model2.ResourceEntry;
import com.miui.yellowpage.model2.SmsMessage2;
import com.miui.yellowpage.query.CallLogQuery;
import com.miui.yellowpage.query.CollectionUtils;
import com.miui.yellowpage.query.Crawl114Sync;
import com.miui.yellowpage.query.FileHelper;
import com.miui.yellowpage.query.WebResourceSettings;
import com.miui.yellowpage.query.WebViewPaths;
import com.miui.yellowpage.request.CachedJsonRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import mifx.miui.provider.BatchOperation;
import mifx.miui.provider.yellowpage.AntispamCategoryContract;
import mifx.miui.provider.yellowpage.AvatarHelper;
import mifx.miui.provider.yellowpage.CallMarkContract;
import mifx.miui.provider.yellowpage.DataStatusColumns;
import mifx.miui.provider.yellowpage.NumberUpdateContract;
import mifx.miui.provider.yellowpage.PhoneLookupContract;
import mifx.miui.provider.yellowpage.ProviderContract;
import mifx.miui.provider.yellowpage.T9LookupContract;
import mifx.miui.provider.yellowpage.WhiteListContract;
import mifx.miui.provider.yellowpage.YellowPageContract;
import mifx.miui.provider.yellowpage.YellowPageHelper;
import mifx.miui.provider.yellowpage.cloud.CloudRequest;
import mifx.miui.provider.yellowpage.cloud.CloudUrls;
import mifx.miui.provider.yellowpage.model.Image;
import mifx.miui.provider.yellowpage.model.ImageFormat;
import mifx.miui.provider.yellowpage.model.NumberedCategory;
import mifx.miui.provider.yellowpage.model.SitePhone;
import mifx.miui.provider.yellowpage.model.YellowPageSite;
import mifx.miui.provider.yellowpage.request.AvatarUrls;
import mifx.miui.provider.yellowpage.utils.DeviceInfo;
import mifx.miui.provider.yellowpage.utils.ImageLoader;
import mifx.miui.provider.yellowpage.utils.ThreadPoolHelper;
import mifx.miui.provider.yellowpage.utils.YellowPageDao;
import mifx.miui.provider.yellowpage.utils.YellowPageLog;
import mifx.miui.util.CryptoUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YellowPageUpdateService extends IntentService {
    /**
     * Maps each update service name to the key its version is stored under in the data status
     * table.
     */
    private static final Map<String, String> SERVICE_VERSION_KEYS = new HashMap();
    /**
     * Guards sUpdatingWebResources across the service thread and pool threads.
     */
    static Object sLock = new Object();
    static boolean sUpdatingWebResources;

    static {
        SERVICE_VERSION_KEYS.put("com.miui.antispam.category", "antispam_category");
        SERVICE_VERSION_KEYS.put("com.miui.provider.yellowpage.buildin_sync_v2", "yellow_page_v2");
        SERVICE_VERSION_KEYS.put("com.miui.yellowpage.antispam_white_list", "antispam_white_list");
        SERVICE_VERSION_KEYS.put("com.miui.yellowpage.phone114", "pull_114");
        SERVICE_VERSION_KEYS.put("com.miui.yellowpage.provider", "provider");
    }

    public YellowPageUpdateService() {
        super("YellowPageUpdateService");
    }

    /**
     * The web resource action runs before the availability check, so it runs even when the yellow
     * page is unavailable. The other actions are ignored in that case.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        String action = intent.getAction();
        YellowPageLog.debug("YellowPageUpdateService", "receive action:" + action);
        if ("com.miui.yellowpage.update_web_page_resources".equals(action)) {
            updateWebResources(getApplicationContext());
            return;
        }
        if (YellowPageHelper.isYellowPageAvailable(this)) {
            if ("com.miui.yellowpage.UPDATE_CACHED".equals(action)) {
                updateCached(getApplicationContext());
            } else if ("com.xiaomi.dataUpdate.RECEIVE".equals(action)) {
                String serviceName = intent.getStringExtra("service_name");
                // A missing water mark gives 0. That is never greater than a stored version, which
                // defaults to 0, so no update is enqueued.
                long stamp = intent.getLongExtra("water_mark", 0);
                YellowPageLog.debug("YellowPageUpdateService", "receive service: " + action + ", " + serviceName);
                enqueueServiceCall(getApplicationContext(), serviceName, stamp);
            }
        } else {
            YellowPageLog.debug("YellowPageUpdateService", "YellowPage not available, quit");
        }
    }

    /**
     * Only the comparison runs on this thread; the update runs on the pool. The version is stored
     * only when the update finishes, so two intents with the same stamp that arrive before then
     * can both enqueue work.
     */
    private void enqueueServiceCall(Context context, String service, long stamp) {
        if (isNewerVersion(context, service, stamp)) {
            ThreadPoolHelper.execute(new ServiceCallTask(this, context, service, stamp));
        }
    }

    final void handleUpdate(Context context, String service, long stamp) {
        if ("com.miui.antispam.category".equals(service)) {
            updateCategories(context, stamp);
        } else if ("com.miui.provider.yellowpage.buildin_sync_v2".equals(service)) {
            // The T9 rebuild reads the yellow page rows written by the builtin update, so it must
            // follow it. It runs even when that update returned early.
            updateBuiltinYellowPages(context, stamp);
            updateT9Lookup(context);
        } else if ("com.miui.yellowpage.antispam_white_list".equals(service)) {
            updateWhiteList(context, stamp);
        } else if ("com.miui.yellowpage.phone114".equals(service)) {
            pullCrawl114(context, stamp);
        } else if ("com.miui.yellowpage.provider".equals(service)) {
            updateProviders(context, stamp);
        }
    }

    /**
     * The daily upkeep of the yellow pages: marks and hits go up, cached and looked-up sites are
     * refreshed.
     */
    final void updateYellowPageData(Context context) {
        markRingCallNumbers(context);
        pushMarkedNumbers(context);
        pushDailyHitInfo(context);
        refreshCachedYellowPages(context);
        pullYellowPagesFromCloud(context);
    }

    final void updateCategoryData(Context context) {
        refreshCache(context, YellowPageUrls.hotCatUpdateUrl());
    }

    final void updateServiceData(Context context) {
        refreshCache(context, AvatarUrls.getServiceUrl() + "/service/update");
    }

    final void updateNavigationData(Context context) {
        refreshCache(context, AvatarUrls.getServiceUrl() + "/navigation/update");
    }

    final void updateCityData(Context context) {
        refreshCache(context, AvatarUrls.getServiceUrl() + "/city/update");
    }

    final void updateConfigData(Context context) {
        refreshCache(context, AvatarUrls.getServiceUrl() + "/config/update");
    }

    /**
     * Keeps the first doc of the url's reply in the cache table, under the url's cache key.
     */
    private void refreshCache(Context context, String url) {
        CachedJsonRequest request = new CachedJsonRequest(context, url);
        request.setUrl(url);
        request.getStatus();
    }

    private void updateCached(Context context) {
        YellowPageLog.debug("YellowPageUpdateService", "update cached data");
        ThreadPoolHelper.execute(new DataRefreshTask(this, context));
    }

    /**
     * The flag is checked and set together under sLock, so two concurrent requests cannot both
     * start a task. WebResourceUpdateTask clears it when it ends.
     */
    private void updateWebResources(Context context) {
        synchronized (sLock) {
            if (sUpdatingWebResources) {
                YellowPageLog.debug("YellowPageUpdateService", "updating web view resources, quit");
                return;
            }
            sUpdatingWebResources = true;
        }
        ThreadPoolHelper.execute(new WebResourceUpdateTask(this, context));
    }

    /**
     * Returns the entries of the temp hash file that are not in the hash file. It returns all temp
     * entries when the hash file yields nothing, and null when the temp file yields nothing.
     * Membership uses List.contains, so matching follows ResourceEntry.equals.
     */
    final List<ResourceEntry> getChangedResources(Context context) {
        List<ResourceEntry> remoteEntries = parseResourceList(WebViewPaths.getWebViewHashFile(context));
        List<ResourceEntry> localEntries = parseResourceList(WebViewPaths.getWebViewTempHashFile(context));
        List<ResourceEntry> newEntries = localEntries;
        if (!(localEntries == null || localEntries.size() == 0)) {
            // keep only the entries that are not yet in the other list
            if (!(remoteEntries == null || remoteEntries.size() == 0)) {
                List<ResourceEntry> filterEntries = new ArrayList();
                for (ResourceEntry entry : localEntries) {
                    if (!remoteEntries.contains(entry)) {
                        filterEntries.add(entry);
                    }
                }
                newEntries = filterEntries;
            }
            return newEntries;
        }
        YellowPageLog.error("YellowPageUpdateService", "The remote build file should not be null");
        return null;
    }

    /**
     * The file holds Base64 text. Returns null when the text is empty or decoding returns null.
     */
    private List<ResourceEntry> parseResourceList(String fileName) {
        String base64 = FileHelper.readFileText(fileName);
        if (!TextUtils.isEmpty(base64)) {
            String content = CryptoUtils.decodeBase64String(base64);
            if (content != null) {
                return ResourceEntry.parseList(content);
            }
        }
        return null;
    }

    /**
     * Both steps run and the version is stored without any status being checked.
     */
    private void pullCrawl114(Context context, long newVersion) {
        YellowPageLog.debug("YellowPageUpdateService", "time for crawling, oldversion:" + getStoredVersion(context, "pull_114") + ", newversion:" + newVersion);
        Crawl114Sync.queryPending114Numbers(context);
        Crawl114Sync.uploadCrawled114Numbers(context);
        storeVersion(context, "pull_114", newVersion);
    }

    /**
     * Inserts a type 4 mark only when none exists for the number, so repeated runs do not
     * duplicate it. A null cursor is treated as no existing mark. These rows feed the type 4
     * branch of pushMarkedNumbers.
     */
    final void markRingCallNumbers(Context context) {
        ArrayList<String> ringCallNumbers = CallLogQuery.getRingCallNumbers(context);
        if (ringCallNumbers != null && ringCallNumbers.size() > 0) {
            for (String number : ringCallNumbers) {
                Cursor cursor = context.getContentResolver().query(Uri.withAppendedPath(CallMarkContract.NUMBER_URI, number), null, "type = ?", new String[]{String.valueOf(4)}, null);
                if (cursor == null || cursor.getCount() == 0) {
                    ContentValues values = new ContentValues();
                    values.put("number", number);
                    values.put("normalized_number", YellowPageHelper.normalizeNumber(context, number));
                    values.put("cid", Integer.valueOf(7));
                    values.put("type", Integer.valueOf(4));
                    values.put("pid", Integer.valueOf(0));
                    context.getContentResolver().insert(CallMarkContract.CONTENT_URI, values);
                    YellowPageLog.debug("YellowPageUpdateService", "mark number " + number + " in call as one ringcall number");
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * Act codes sent: 0 for an incoming call, 1 for an outgoing call, 2 for an inbox SMS, 3 for
     * any other SMS. Only numbers reported as pending are included, and nothing is posted when no
     * record qualifies.
     */
    final void pushDailyHitInfo(Context context) {
        int i = 1;
        String regionCode = YellowPageHelper.getAreaCode(context);
        JSONArray jsonRecords = new JSONArray();
        List<CallRecord> callRecords = CallLogQuery.getCallRecords(context);
        if (!CollectionUtils.isEmpty((List) callRecords)) {
            for (CallRecord record : callRecords) {
                if (!WebResourceSettings.isPendingNumber(context, record.getNumber())) {
                    continue;
                } else {
                    int i2;
                    if (record.isIncoming()) {
                        i2 = 0;
                    } else {
                        i2 = 1;
                    }
                    JSONObject hit = buildHitJson(context, record.getNumber(), i2, record.getDate(), regionCode);
                    if (hit != null) {
                        jsonRecords.put(hit);
                    }
                }
            }
            YellowPageLog.debug("YellowPageUpdateService", jsonRecords.length() + " new call record");
        }
        List<SmsMessage2> smsMessages = CallLogQuery.getSmsRecords(context);
        if (!CollectionUtils.isEmpty((List) smsMessages)) {
            for (SmsMessage2 sms : smsMessages) {
                if (!WebResourceSettings.isPendingNumber(context, sms.getAddress())) {
                    continue;
                } else {
                    if (!sms.isInbox()) {
                        i = 3;
                    } else {
                        i = 2;
                    }
                    JSONObject hit = buildHitJson(context, sms.getAddress(), i, sms.getDate(), regionCode);
                    if (hit != null) {
                        jsonRecords.put(hit);
                    }
                }
            }
            // The length includes the call records added above, so this is a running total.
            YellowPageLog.debug("YellowPageUpdateService", jsonRecords.length() + " new sms and call record");
        }
        if (jsonRecords.length() > 0) {
            CloudRequest request = new CloudRequest(context, YellowPageUrls.hitDataUrl());
            request.setCacheable(false).setSigned(true);
            request.addParam("data", jsonRecords.toString());
            request.setMethod("POST");
            YellowPageLog.debug("YellowPageUpdateService", "pushDailyHitInfoToCloud status " + request.getStatus());
        }
    }

    /**
     * result is 1 when a site phone matches, and resultInfo is added only for work phones. Returns
     * null on a JSONException; callers skip nulls.
     */
    private JSONObject buildHitJson(Context context, String number, int act, long date, String regionCode) {
        String normalNumber = YellowPageHelper.normalizeNumber(context, number);
        try {
            JSONObject json = new JSONObject();
            json.put("phone", normalNumber);
            json.put("raw_phone", number);
            json.put("act", act);
            json.put("actTime", date);
            json.put("areaCode", regionCode);
            SitePhone site = YellowPageHelper.findSitePhone(context, number, false);
            if (site != null) {
                json.put("result", 1);
                if (site.isWork()) {
                    JSONObject resultInfo = new JSONObject();
                    resultInfo.put("sid", site.getSiteId());
                    resultInfo.put("provider", site.getProvider());
                    json.put("resultInfo", resultInfo);
                }
            } else {
                json.put("result", 0);
            }
            return json;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Uploads marks of type 3 or 4 whose upload flag is 0. Only a status of 0 flips those rows to
     * upload=1. On any other status, or a JSONException, nothing is flagged and the same rows are
     * sent again next run.
     */
    final void pushMarkedNumbers(Context context) {
        Cursor cursor = context.getContentResolver().query(CallMarkContract.CONTENT_URI, new String[]{"_id", "number", "cid", "normalized_number", "type"}, "type IN (3,4) AND upload=?", new String[]{String.valueOf(0)}, null);
        YellowPageLog.debug("YellowPageUpdateService", "Push marked nubmer");
        if (cursor != null) {
            try {
                if (cursor.getCount() == 0) {
                    YellowPageLog.debug("YellowPageUpdateService", "no marked numbers, quit");
                } else {
                    String imei = DeviceInfo.getIMEI(context);
                    List<Long> ids = new ArrayList();
                    JSONArray jsonArray = new JSONArray();
                    while (cursor.moveToNext()) {
                        String categoryName;
                        long id = cursor.getLong(0);
                        String number = cursor.getString(1);
                        long cid = cursor.getLong(2);
                        String normalNumber = cursor.getString(3);
                        // A number without a category is sent with an empty title.
                        NumberedCategory category = YellowPageHelper.findNumberedCategory(context, number);
                        if (category != null) {
                            categoryName = category.getCategoryName();
                        } else {
                            categoryName = "";
                        }
                        int type = cursor.getInt(4);
                        ids.add(Long.valueOf(id));
                        JSONObject json = new JSONObject();
                        json.put("markedNo", normalNumber);
                        // local categories (cid >= 10000) are reported as 0
                        json.put("catId", cid >= 10000 ? 0 : cid);
                        json.put("catTitle", categoryName);
                        json.put("device", imei);
                        if (type == 4) {
                            json.put("act", 4);
                            YellowPageLog.debug("YellowPageUpdateService", "One ring call number " + number);
                        } else {
                            CallRecord call = CallLogQuery.findCallRecord(context, number);
                            if (call != null) {
                                if (call.isIncoming()) {
                                    json.put("act", 0);
                                    json.put("duration", call.getDuration());
                                    YellowPageLog.debug("YellowPageUpdateService", "Call in mark " + number);
                                } else if (call.isOutgoing()) {
                                    json.put("act", 1);
                                    json.put("duration", call.getDuration());
                                    YellowPageLog.debug("YellowPageUpdateService", "Call out mark " + number);
                                }
                            } else {
                                SmsMessage2 sms = CallLogQuery.findSmsRecord(context, number);
                                if (sms != null) {
                                    if (sms.isInbox()) {
                                        json.put("act", 2);
                                        YellowPageLog.debug("YellowPageUpdateService", "Sms in mark " + number);
                                    } else if (sms.isOutbox()) {
                                        json.put("act", 3);
                                        YellowPageLog.debug("YellowPageUpdateService", "Sms out mark " + number);
                                    }
                                }
                            }
                        }
                        jsonArray.put(json);
                        YellowPageLog.debug("YellowPageUpdateService", String.format("put %s, catId: %s, catTitle: %s", number, cid + "", categoryName));
                    }
                    CloudRequest request = new CloudRequest(context, CloudUrls.markedNumbersUrl());
                    request.setCacheable(false).setSigned(true);
                    request.addParam("data", jsonArray.toString());
                    request.setMethod("POST");
                    int status = request.getStatus();
                    if (status == 0) {
                        // The ids are longs read from the cursor, so the clause comes out as, for
                        // example, "_id IN (3,8,12)".
                        String records = TextUtils.join(",", ids.toArray());
                        YellowPageLog.debug("YellowPageUpdateService", "whereClause:" + records);
                        ContentValues values = new ContentValues();
                        values.put("upload", Integer.valueOf(1));
                        YellowPageLog.debug("YellowPageUpdateService", "push marked number succeeded:" + context.getContentResolver().update(CallMarkContract.CONTENT_URI, values, "_id IN (" + records + ")", null));
                    } else {
                        YellowPageLog.error("YellowPageUpdateService", "push marked number failed, status: " + status);
                    }
                }
            } catch (JSONException je) {
                je.printStackTrace();
            } finally {
                cursor.close();
            }
        }
    }

    /**
     * Clears every category with cid below 10000 and reinserts the server list, so only categories
     * at or above 10000 survive the refresh. The version is stored only after every element is
     * inserted. A JSONException part-way leaves the inserted rows in place and the old version, so
     * the next higher stamp retries.
     */
    private void updateCategories(Context context, long newVersion) {
        YellowPageLog.debug("YellowPageUpdateService", "pull category");
        CloudRequest request = new CloudRequest(context, CloudUrls.antispamCategoryUrl());
        request.addParam("version", String.valueOf(getStoredVersion(context, "antispam_category")));
        int status = request.getStatus();
        if (status == 0) {
            try {
                JSONArray categoryList = new JSONArray(request.getResponse());
                context.getContentResolver().delete(AntispamCategoryContract.CONTENT_URI, "cid< ?", new String[]{String.valueOf(10000)});
                int n = 0;
                while (n < categoryList.length()) {
                    JSONObject json = categoryList.getJSONObject(n);
                    long cid = json.getLong("catId");
                    String names = flattenCategoryTitle(json.getString("catTitle"));
                    int type = json.getInt("type");
                    ContentValues values = new ContentValues();
                    values.put("cid", Long.valueOf(cid));
                    values.put("names", names);
                    values.put("type", Integer.valueOf(type));
                    context.getContentResolver().insert(AntispamCategoryContract.CONTENT_URI, values);
                    n++;
                    YellowPageLog.debug("YellowPageUpdateService", "input category: " + cid);
                }
                storeVersion(context, "antispam_category", newVersion);
            } catch (JSONException e2) {
                e2.printStackTrace();
            }
        } else {
            YellowPageLog.error("YellowPageUpdateService", "request failed, status code:" + status);
        }
    }

    /**
     * Turns {"a":"x","b":"y"} into "a:x;b:y", in the order JSONObject.keys() returns them. Returns
     * an empty string when the title is not a JSON object.
     */
    private String flattenCategoryTitle(String categoryContent) {
        String names = "";
        try {
            JSONObject contentJson = new JSONObject(categoryContent);
            List<String> nameList = new ArrayList();
            Iterator<String> it = contentJson.keys();
            while (it.hasNext()) {
                String key = (String) it.next();
                nameList.add(key + ":" + contentJson.getString(key));
            }
            return TextUtils.join(";", nameList);
        } catch (JSONException e) {
            e.printStackTrace();
            return names;
        }
    }

    /**
     * The request carries the stored version, while newVersion is what gets stored, and only after
     * every provider is parsed. A non-zero status returns without a log. Icons are fetched one by
     * one, and a failed load leaves that column unset.
     */
    private void updateProviders(Context context, long newVersion) {
        long oldVersion = getStoredVersion(context, "provider");
        YellowPageLog.debug("YellowPageUpdateService", "update provider, oldversion:" + oldVersion + ", newversion:" + newVersion);
        CloudRequest request = new CloudRequest(context, YellowPageUrls.providerInfoUrl());
        request.addParam("version", String.valueOf(oldVersion));
        if (request.getStatus() == 0) {
            try {
                JSONArray providers = new JSONArray(request.getResponse());
                // getDimension returns pixels as a float; the cast truncates them.
                int bigIconSize = (int) context.getResources().getDimension(R.dimen.provider_big_icon_size);
                int iconSize = (int) context.getResources().getDimension(R.dimen.provider_icon_size);
                YellowPageLog.debug("YellowPageUpdateService", "big icon size:" + bigIconSize);
                YellowPageLog.debug("YellowPageUpdateService", " icon size:" + iconSize);
                BatchOperation helper = new BatchOperation(context.getContentResolver(), "com.miui.mmslite.yellowpage");
                int i = 0;
                while (i < providers.length()) {
                    JSONObject provider = providers.getJSONObject(i);
                    long pid = provider.getLong("id");
                    String name = provider.getString("name");
                    String icon = provider.getString("icon");
                    String iconTransparent = provider.getString("transparentIcon");
                    ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(ProviderContract.CONTENT_URI);
                    builder.withValue("pid", Long.valueOf(pid));
                    builder.withValue("name", name);
                    if (!TextUtils.isEmpty(icon)) {
                        YellowPageLog.debug("YellowPageUpdateService", "load " + icon);
                        Image image = new Image(CloudUrls.imageUrl(context, icon, bigIconSize, bigIconSize, ImageFormat.PNG));
                        byte[] bytes = ImageLoader.getInstance(context).getBitmapBytes(image, true);
                        if (bytes != null) {
                            builder.withValue("icon_big", bytes);
                        } else {
                            YellowPageLog.debug("YellowPageUpdateService", "cannot load image");
                        }
                    }
                    if (!TextUtils.isEmpty(iconTransparent)) {
                        YellowPageLog.debug("YellowPageUpdateService", "load " + iconTransparent);
                        Image transparentImage = new Image(CloudUrls.imageUrl(context, iconTransparent, iconSize, iconSize, ImageFormat.PNG));
                        byte[] rawIcon = ImageLoader.getInstance(context).getBitmapBytes(transparentImage, true);
                        if (rawIcon != null) {
                            builder.withValue("icon", rawIcon);
                        } else {
                            YellowPageLog.debug("YellowPageUpdateService", "cannot load image");
                        }
                    }
                    helper.add(builder.build());
                    // A flush happens once more than 100 operations are pending, so full batches
                    // hold 101 operations. The remainder is applied after the loop.
                    if (helper.size() > 100) {
                        helper.execute();
                    }
                    i++;
                }
                if (helper.size() > 0) {
                    helper.execute();
                }
                storeVersion(context, "provider", newVersion);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Pulls the builtin data page by page. Each page is requested with the last stored version,
     * and the stored version moves to the page's max_version as soon as that page is applied. An
     * interrupted run therefore resumes after the last finished page. The stored value comes from
     * the server, not from newVersion, which is only logged.
     */
    private void updateBuiltinYellowPages(Context context, long newVersion) {
        long currentVersion = getStoredVersion(context, "yellow_page_v2");
        YellowPageLog.debug("YellowPageUpdateService", "update builtin yellowpage, oldversion:" + currentVersion + ", newversion:" + newVersion);
        String siteImageDomain = null;
        // pages are pulled until the server reports no more data
        while (true) {
            CloudRequest request = new CloudRequest(context, CloudUrls.builtinYellowPagesUrl());
            request.addParam("version", String.valueOf(currentVersion));
            int status = request.getStatus();
            if (status != 0) {
                YellowPageLog.error("YellowPageUpdateService", "update failed, status=" + status);
                return;
            }
            try {
                JSONObject json = new JSONObject(request.getResponse());
                processYellowPages(context, json.getJSONArray("ypdata"));
                boolean hasMore = json.getBoolean("has_more");
                long maxVersion = json.getLong("max_version");
                // Without this check, a server that keeps returning has_more with an unchanged
                // max_version would loop forever. The page's ypdata has already been applied at
                // this point; only the version stays unchanged.
                if (maxVersion <= currentVersion) {
                    YellowPageLog.error("YellowPageUpdateService", "update failed, maxVersion(" + maxVersion + "), currentVersion(" + currentVersion + ")");
                    return;
                }
                // The image domain is taken from the first page that carries it and is not changed
                // by later pages.
                if (siteImageDomain == null && json.has("image_domain")) {
                    siteImageDomain = json.getString("image_domain");
                    CloudUrls.setImageDomain(context, siteImageDomain);
                }
                YellowPageLog.debug("YellowPageUpdateService", "update succeeded, store version back, current version:" + maxVersion);
                storeVersion(context, "yellow_page_v2", maxVersion);
                YellowPageLog.debug("YellowPageUpdateService", "has more data: " + hasMore);
                if (!hasMore) {
                    return;
                }
                currentVersion = maxVersion;
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
        }
    }

    /**
     * Within one page, deletes are applied before inserts. A sid that appears both deleted and
     * present therefore ends up present. Entries that YellowPageSite.fromJson cannot parse are
     * dropped without a log.
     */
    private void processYellowPages(Context context, JSONArray ypdata) throws JSONException {
        ArrayList<Integer> deleteList = new ArrayList();
        ArrayList<YellowPageSite> insertList = new ArrayList();
        for (int i = 0; i < ypdata.length(); i++) {
            JSONObject json = ypdata.getJSONObject(i);
            int sid = json.getInt("sid");
            if (json.getInt("status") == 0) {
                deleteList.add(Integer.valueOf(sid));
                YellowPageLog.debug("YellowPageUpdateService", "delete yid: " + sid);
            } else {
                YellowPageSite site = YellowPageSite.fromJson(json.toString());
                if (site != null) {
                    insertList.add(site);
                }
            }
        }
        YellowPageLog.debug("YellowPageUpdateService", "process YellowPages count :" + insertList.size() + " content :" + ypdata.toString());
        YellowPageDao.deleteBatch(context, deleteList);
        YellowPageDao.insertBatch(context, insertList);
        // Thumbnail bytes are requested for each inserted site after the batch insert. The
        // returned bytes are not used here.
        Iterator it = insertList.iterator();
        while (it.hasNext()) {
            AvatarHelper.getAvatarBytes(context, ((YellowPageSite) it.next()).getThumbnail(), true);
        }
    }

    /**
     * A non-empty response that yields no site, or a site id of 0 or less, deletes the local
     * entry. An empty response or a non-zero status leaves it untouched.
     */
    private void updateYellowPage(Context context, long yid) {
        CloudRequest request = new CloudRequest(context, CloudUrls.yellowPageUrl());
        request.addParam("sid", String.valueOf(yid));
        if (request.getStatus() == 0) {
            String response = request.getResponse();
            if (!TextUtils.isEmpty(response)) {
                YellowPageSite site = YellowPageSite.fromJson(response);
                if (site == null || site.getId() <= 0) {
                    YellowPageDao.deleteByYid(context, yid);
                } else {
                    YellowPageDao.insert(context, site);
                }
            }
        }
    }

    /**
     * At most 5 type 3 entries are refreshed per run, oldest first.
     */
    final void refreshCachedYellowPages(Context context) {
        YellowPageLog.debug("YellowPageUpdateService", "update cached yellow page");
        // entries not updated within the last 14 days
        Cursor cursor = context.getContentResolver().query(YellowPageContract.CONTENT_URI, new String[]{"yid"}, "update_time<=? AND type=? ORDER BY update_time ASC LIMIT ?", new String[]{String.valueOf(System.currentTimeMillis() - 1209600000), String.valueOf(3), String.valueOf(5)}, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    updateYellowPage(context, cursor.getLong(0));
                }
            } finally {
                cursor.close();
            }
        }
    }

    /**
     * Handles at most 5 tracked numbers per run, oldest update_time first, and only those
     * untouched for 14 days (1209600000 ms = 14 × 24 × 3600 × 1000). Every number reached gets its
     * time refreshed, so it is not picked again for another 14 days. An exception stops the
     * remaining numbers, but those already processed keep their new time.
     */
    final void pullYellowPagesFromCloud(Context context) {
        YellowPageLog.debug("YellowPageUpdateService", "pull yellow page from cloud");
        Cursor numbers = context.getContentResolver().query(NumberUpdateContract.CONTENT_URI, new String[]{"number"}, "update_time <= ? ORDER BY update_time ASC LIMIT ?", new String[]{String.valueOf(System.currentTimeMillis() - 1209600000), String.valueOf(5)}, null);
        if (numbers != null) {
            try {
                YellowPageLog.debug("YellowPageUpdateService", "yellowpage count:" + numbers.getCount());
                Map<String, Long> existingNumberYids = new HashMap();
                // Loads the whole phone lookup table into memory, keyed by normalized number. If a
                // normalized number appears twice, the last row read wins.
                Cursor cursor = context.getContentResolver().query(PhoneLookupContract.CONTENT_URI, new String[]{"normalized_number", "yid"}, null, null, null);
                if (cursor != null) {
                    try {
                        while (cursor.moveToNext()) {
                            existingNumberYids.put(cursor.getString(0), Long.valueOf(cursor.getLong(1)));
                        }
                    } finally {
                        cursor.close();
                    }
                }
                Set<Long> updatedYids = new HashSet();
                while (numbers.moveToNext()) {
                    String number = numbers.getString(0);
                    YellowPageLog.debug("YellowPageUpdateService", "get yellow page for number: " + number);
                    YellowPageSite site = YellowPageHelper.findYellowPageSite(context, number);
                    // No site for this number any more. Data tied to it is dropped according to
                    // the kind of site phone it used to resolve to.
                    if (site == null) {
                        SitePhone sitePhone = YellowPageHelper.findSitePhone(context, number, false);
                        if (sitePhone != null) {
                            YellowPageLog.debug("YellowPageUpdateService", "useless number");
                            if (sitePhone.isWork()) {
                                YellowPageLog.debug("YellowPageUpdateService", "delete related yellowpage");
                                YellowPageDao.deleteByYid(context, sitePhone.getSiteId());
                            } else if (sitePhone.isMobile()) {
                                YellowPageLog.debug("YellowPageUpdateService", "delete related antispam_number");
                                context.getContentResolver().delete(Uri.withAppendedPath(CallMarkContract.NUMBER_URI, number), "type=?", new String[]{String.valueOf(2)});
                            }
                        }
                    } else {
                        String normalNumber = YellowPageHelper.normalizeNumber(context, number);
                        if (existingNumberYids.containsKey(normalNumber)) {
                            Long l = (Long) existingNumberYids.get(normalNumber);
                            long oldYid = l.longValue();
                            long newYid = site.getId();
                            YellowPageLog.debug("YellowPageUpdateService", "oldYid:" + oldYid + ", newYid:" + newYid);
                            // Each stale old yid is refreshed at most once per run, even when
                            // several numbers point at it.
                            if (!(oldYid == newYid || updatedYids.contains(Long.valueOf(oldYid)))) {
                                YellowPageNumberHelper.removeNumber(context, normalNumber);
                                updateYellowPage(context, oldYid);
                                updatedYids.add(Long.valueOf(oldYid));
                            }
                        }
                    }
                    touchUpdateTime(context, number);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                numbers.close();
            }
        }
    }

    private void touchUpdateTime(Context context, String number) {
        ContentValues values = new ContentValues();
        values.put("update_time", Long.valueOf(System.currentTimeMillis()));
        context.getContentResolver().update(NumberUpdateContract.CONTENT_URI, values, "number=?", new String[]{number});
    }

    /**
     * The whole table is deleted before the rebuild. Until the last batch is applied, lookups see
     * a partial table. Only yellow page rows of type 1 are indexed.
     */
    final void updateT9Lookup(Context context) {
        YellowPageLog.debug("YellowPageUpdateService", "update t9 lookup");
        context.getContentResolver().delete(T9LookupContract.CONTENT_URI, null, null);
        BatchOperation helper = new BatchOperation(context.getContentResolver(), "com.miui.mmslite.yellowpage");
        YellowPageLog.debug("YellowPageUpdateService", "update t9 lookup, calllog");
        YellowPageLog.debug("YellowPageUpdateService", "update t9 lookup, yellowpage");
        Cursor cursor = context.getContentResolver().query(YellowPageContract.CONTENT_URI, new String[]{"content"}, "type=1", null, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    YellowPageSite site = YellowPageSite.fromJson(cursor.getString(0));
                    List<SitePhone> phones = site.getPhones();
                    if (phones != null) {
                        if (phones.size() > 0) {
                            for (SitePhone phone : phones) {
                                if (phone.isVisible()) {
                                    ContentValues values = new ContentValues();
                                    String siteName = phone.getSiteName();
                                    String tag = phone.getTag();
                                    values.put("name", siteName);
                                    values.put("number", phone.getNumber());
                                    values.put("yid", Long.valueOf(phone.getSiteId()));
                                    // When the tag equals the site name, the tag is stored empty
                                    // and only the site pinyin is kept. Otherwise the pinyin is
                                    // "site contact", space separated.
                                    if (TextUtils.equals(siteName, tag)) {
                                        values.put("tag", "");
                                        values.put("pinyin", site.getNamePinyin());
                                    } else {
                                        values.put("tag", tag);
                                        values.put("pinyin", site.getNamePinyin() + " " + phone.getContactNamePinyin());
                                    }
                                    ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(T9LookupContract.CONTENT_URI);
                                    builder.withValues(values);
                                    helper.add(builder.build());
                                    if (helper.size() > 100) {
                                        helper.execute();
                                    }
                                }
                            }
                        }
                    }
                }
                if (helper.size() > 0) {
                    helper.execute();
                }
            } finally {
                cursor.close();
            }
        }
        YellowPageLog.debug("YellowPageUpdateService", "update t9 lookup, rebuild t9");
    }

    /**
     * Delete-then-insert keeps exactly one row per key, stored as "key:version", for example
     * "provider:42".
     */
    private void storeVersion(Context context, String key, long version) {
        context.getContentResolver().delete(DataStatusColumns.DATA_STATUS_URI, "mime_type=? AND data LIKE ?", new String[]{"version", key + ":%"});
        ContentValues values = new ContentValues();
        values.put("mime_type", "version");
        values.put("data", key + ":" + version);
        context.getContentResolver().insert(DataStatusColumns.DATA_STATUS_URI, values);
    }

    /**
     * Returns 0 when no row exists for the key.
     */
    private long getStoredVersion(Context context, String key) {
        long currentVersion = 0;
        Cursor cursor = context.getContentResolver().query(DataStatusColumns.DATA_STATUS_URI, new String[]{"data"}, "mime_type=? AND data LIKE ?", new String[]{"version", key + ":%"}, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    // stored as "key:version"
                    String data = cursor.getString(0);
                    // "provider:42" splits into ["provider", "42"], giving 42.
                    String[] parts = data.split(":");
                    currentVersion = Long.valueOf(parts[1]).longValue();
                }
            } finally {
                cursor.close();
            }
        }
        return currentVersion;
    }

    /**
     * A status of 0 removes the number; any other status inserts it. The version is stored even
     * when the list is empty.
     */
    private void updateWhiteList(Context context, long newVersion) {
        long oldVersion = getStoredVersion(context, "antispam_white_list");
        YellowPageLog.debug("YellowPageUpdateService", "update sms white list, oldversion:" + oldVersion + ", newversion:" + newVersion);
        CloudRequest request = new CloudRequest(context, CloudUrls.smsWhiteListUrl());
        request.addParam("version", String.valueOf(oldVersion));
        request.setCacheable(false);
        if (request.getStatus() == 0) {
            try {
                JSONArray array = new JSONArray(request.getResponse());
                if (array != null && array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        boolean remove;
                        JSONObject object = array.getJSONObject(i);
                        if (object.getInt("status") == 0) {
                            remove = true;
                        } else {
                            remove = false;
                        }
                        String number = object.getString("number");
                        if (remove) {
                            context.getContentResolver().delete(WhiteListContract.CONTENT_URI, "number = ?", new String[]{number});
                        } else {
                            ContentValues values = new ContentValues();
                            values.put("number", number);
                            context.getContentResolver().insert(WhiteListContract.CONTENT_URI, values);
                        }
                    }
                }
                storeVersion(context, "antispam_white_list", newVersion);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * An unknown service name maps to a null key, and string concatenation turns that into the
     * pattern "null:%". storeVersion never writes that pattern, so the stored version reads as 0.
     * Any positive stamp then enqueues a task that handleUpdate ignores.
     */
    private boolean isNewerVersion(Context context, String service, long newVersion) {
        return newVersion > getStoredVersion(context, (String) SERVICE_VERSION_KEYS.get(service));
    }
}
