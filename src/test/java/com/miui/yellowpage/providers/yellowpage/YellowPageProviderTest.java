package com.miui.yellowpage.providers.yellowpage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import com.miui.yellowpage.query.FileHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URLEncoder;

import mifx.miui.provider.yellowpage.YellowPageContract;
import mifx.miui.provider.yellowpage.YellowPageUris;
import mifx.miui.util.CryptoUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.server.YellowPageServer;

@RunWith(RobolectricTestRunner.class)
public class YellowPageProviderTest {
    private final Application context = RuntimeEnvironment.getApplication();
    @Rule
    public final YellowPageServer server = new YellowPageServer();

    @Test
    public void theBannerQueryFetchesHotModulesCachesThemAndNotifies() throws Exception {
        server.put("/hot/modules", "[{\"title\":\"Taxi\"}]");
        final boolean[] changed = new boolean[1];
        context.getContentResolver().registerContentObserver(YellowPageUris.BANNER_URI, false, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                changed[0] = true;
            }
        });
        Cursor cursor = context.getContentResolver().query(YellowPageUris.BANNER_URI, new String[] {"content"}, null, null, null);
        assertFalse(cursor.moveToFirst());
        cursor.close();
        for (int i = 0; i < 100 && !changed[0]; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertTrue(changed[0]);
        cursor = context.getContentResolver().query(YellowPageUris.BANNER_URI, new String[] {"content"}, null, null, null);
        assertTrue(cursor.moveToFirst());
        assertEquals("[{\"title\":\"Taxi\"}]", cursor.getString(0));
        cursor.close();
    }

    @Test
    public void thumbnailsComeFromTheAssetAndTheWebPagesGetTheirCalls() throws Exception {
        ContentValues site = new ContentValues();
        site.put("yid", 5);
        site.put("content", "{\"sid\":5,\"sName\":\"Taxi\",\"sName_py\":\"taxi\",\"provider\":0}");
        site.put("hotCatId", "12");
        site.put("hotSort", 1);
        context.getContentResolver().insert(YellowPageContract.CONTENT_URI, site);
        File thumbnail = new File(context.getCacheDir(), CryptoUtils.sha("service_hotline.png"));
        for (int i = 0; i < 100 && !thumbnail.exists(); i++) {
            Thread.sleep(100);
        }

        assertTrue(thumbnail.exists());
        assertArrayEquals(FileHelper.readFileBytes(thumbnail.getPath()), read("getThumbnail", "name=service_hotline.png"));
        assertEquals("cb({\"code\":0,\"message\":\"OK\",\"data\":[{\"sid\":5,\"sName\":\"Taxi\",\"sName_py\":\"taxi\",\"provider\":0}]})",
                new String(read("getPageByCid", "callback=cb&hotCatId=12"), "UTF-8"));
    }

    private byte[] read(String method, String params) throws Exception {
        InputStream in = context.getContentResolver().openInputStream(
                Uri.parse("content://com.miui.mmslite.yellowpage/web/" + method + "/" + URLEncoder.encode(params, "UTF-8")));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int b; (b = in.read()) >= 0; ) {
            out.write(b);
        }
        in.close();
        return out.toByteArray();
    }
}
