package com.miui.yellowpage.providers.yellowpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import com.miui.yellowpage.query.FileHelper;
import com.miui.yellowpage.query.WebResourceSettings;
import com.miui.yellowpage.service.StatisticUris;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import mifx.miui.provider.yellowpage.AntispamCategoryContract;
import mifx.miui.provider.yellowpage.DataStatusContract;
import mifx.miui.provider.yellowpage.NumberQueries;
import mifx.miui.provider.yellowpage.ProviderContract;
import mifx.miui.provider.yellowpage.T9LookupContract;
import mifx.miui.provider.yellowpage.WhiteListContract;
import mifx.miui.provider.yellowpage.YellowPageHelper;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.server.YellowPageServer;

@RunWith(RobolectricTestRunner.class)
public class YellowPageUpdateServiceTest {
    private static final String SITE = "{\"sid\":7,\"sName\":\"City Bank\",\"sName_py\":\"city bank\",\"provider\":1,"
            + "\"buildIn\":1,\"phone\":[{\"phone\":\"95588\",\"norPhone\":\"95588\",\"contactName\":\"Hotline\","
            + "\"contactName_py\":\"hotline\",\"hide\":0}]}";

    private final Application context = RuntimeEnvironment.getApplication();
    @Rule
    public final YellowPageServer server = new YellowPageServer();

    @Test
    public void theVersionedPullsStoreWhatTheServerGives() throws Exception {
        server.publish("/antispam/category", 5, new JSONObject("{\"catId\":3,\"catTitle\":{\"en_US\":\"Delivery\"},\"type\":1}"));
        server.publish("/yellowpage/builtin", 9, new JSONObject(SITE).put("status", 1));
        server.publish("/antispam/whitelist", 4, new JSONObject("{\"number\":\"10086\",\"status\":1}"));
        server.publish("/provider/info", 2, new JSONObject("{\"id\":1,\"name\":\"Bank info\",\"icon\":\"bank.png\",\"transparentIcon\":\"\"}"));
        server.putFile("bank.png", new byte[] {1, 2, 3});
        ContentValues asked = new ContentValues();
        asked.put("number", "4008001234");
        asked.put("query_status", 1);
        context.getContentResolver().insert(NumberQueries.CONTENT_URI, asked);
        asked.put("number", "4008005678");
        context.getContentResolver().insert(NumberQueries.CONTENT_URI, asked);
        server.putSite(new JSONObject(SITE.replace("95588", "4008001234").replace("\"sid\":7", "\"sid\":8")).put("buildIn", 0));

        receive("com.miui.antispam.category", 5, "antispam_category");
        receive("com.miui.provider.yellowpage.buildin_sync_v2", 9, "yellow_page_v2");
        receive("com.miui.yellowpage.antispam_white_list", 4, "antispam_white_list");
        receive("com.miui.yellowpage.phone114", 3, "pull_114");
        receive("com.miui.yellowpage.provider", 2, "provider");

        assertEquals("en_US:Delivery", first(AntispamCategoryContract.CONTENT_URI, "names", "cid=3"));
        assertEquals("City Bank", YellowPageHelper.findSitePhone(context, "95588", false).getSiteName());
        assertEquals("City Bank", first(T9LookupContract.CONTENT_URI, "name", "number='95588'"));
        assertEquals("10086", first(WhiteListContract.CONTENT_URI, "number", null));
        assertTrue(YellowPageHelper.isYellowPageNumber(context, "4008001234"));
        assertEquals("[\"4008005678\"]", server.received.get("/phone114").get(0));
        assertEquals("Bank info", first(ProviderContract.CONTENT_URI, "name", "pid=1"));
    }

    @Test
    public void webPageResourcesComeAtMostDailyAndOnlyWhenChanged() throws Exception {
        File dir = new File(context.getFilesDir(), "webview");
        server.putResource("index.html", "<p>one</p>".getBytes());
        server.putResource("app.js", "run()".getBytes());
        updateWebResources();
        assertEquals("<p>one</p>", FileHelper.readFileText(new File(dir, "index.html").getPath()));
        assertEquals("run()", FileHelper.readFileText(new File(dir, "app.js").getPath()));
        assertEquals("com.miui.yellowpage.web_page_resources_updated", shadowOf(context).getBroadcastIntents().get(0).getAction());

        server.putResource("index.html", "<p>two</p>".getBytes());
        server.requested.clear();
        updateWebResources();
        assertTrue(server.requested.isEmpty());

        WebResourceSettings.setLastUpdateTime(context, System.currentTimeMillis() - 2 * 86400000L);
        updateWebResources();
        assertEquals("<p>two</p>", FileHelper.readFileText(new File(dir, "index.html").getPath()));
        assertEquals(Arrays.asList("st.service.example/yn/build.hash", "st.service.example/yn/res/index.html"), server.requested);
    }

    @Test
    public void statisticsGoUpTwentyRowsAtATimeAndAreDroppedOnceSent() throws Exception {
        for (int i = 0; i < 45; i++) {
            ContentValues row = new ContentValues();
            row.put("data", "{\"view\":" + i + "}");
            row.put("date", i);
            context.getContentResolver().insert(StatisticUris.CONTENT_URI, row);
        }
        context.sendBroadcast(new Intent("com.miui.yellowpage.UPDATE_CACHED"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(context).getNextStartedService();
        Robolectric.buildIntentService(YellowPageUpdateService.class, started).create().get().onHandleIntent(started);
        for (int i = 0; i < 300 && first(StatisticUris.CONTENT_URI, "data", null) != null; i++) {
            Thread.sleep(100);
        }

        assertEquals(45, server.received.get("/tracks").size());
        assertEquals(3, Collections.frequency(server.requested, "tracking.example/tracks"));
        assertNull(first(StatisticUris.CONTENT_URI, "data", null));
    }

    private void updateWebResources() throws InterruptedException {
        Intent intent = new Intent("com.miui.yellowpage.update_web_page_resources");
        Robolectric.buildIntentService(YellowPageUpdateService.class, intent).create().get().onHandleIntent(intent);
        for (int i = 0; i < 100 && YellowPageUpdateService.sUpdatingWebResources; i++) {
            Thread.sleep(100);
        }
    }

    /**
     * DataUpdateService's broadcast goes through the receiver to the service, whose pull runs on
     * the pool; done when the version is stored.
     */
    private void receive(String service, long version, String key) throws Exception {
        context.sendBroadcast(new Intent("com.xiaomi.dataUpdate.RECEIVE").putExtra("service_name", service)
                .putExtra("water_mark", version));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(context).getNextStartedService();
        assertNotNull(started);
        Robolectric.buildIntentService(YellowPageUpdateService.class, started).create().get().onHandleIntent(started);
        for (int i = 0; i < 100 && first(DataStatusContract.DATA_STATUS_URI, "data", "data='" + key + ":" + version + "'") == null; i++) {
            Thread.sleep(100);
        }
    }

    private String first(Uri uri, String column, String selection) {
        Cursor cursor = context.getContentResolver().query(uri, new String[] {column}, selection, null, null);
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
