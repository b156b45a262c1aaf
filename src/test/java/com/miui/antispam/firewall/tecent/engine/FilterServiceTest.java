package com.miui.antispam.firewall.tecent.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.os.Looper;

import com.miui.antispam.firewall.tecent.dao.BlackListDao;

import mifx.miui.provider.Blacklist;
import mifx.miui.provider.ContactProviderUris;
import mifx.miui.provider.MmsLiteSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tmsdk.bg.creator.ManagerCreatorB;
import tmsdk.bg.module.aresengine.AresEngineManager;
import tmsdk.bg.module.aresengine.DataFilter;

@RunWith(RobolectricTestRunner.class)
public class FilterServiceTest {
    @Test
    public void reappliesTheSmsFilterConfigAndDropsCachedListsWhenTheyChange() {
        Application app = RuntimeEnvironment.getApplication();
        MmsLiteSettings.setUnknownSmsFilterEnabled(app, false);
        Robolectric.buildService(FilterService.class).create().get();
        shadowOf(Looper.getMainLooper()).idle();
        DataFilter<?> filter = ManagerCreatorB.getManager(AresEngineManager.class)
                .findInterceptor("incoming_sms").dataFilter();
        assertEquals(2, filter.getConfig().get(64));

        MmsLiteSettings.setUnknownSmsFilterEnabled(app, true);
        app.getContentResolver().notifyChange(ContactProviderUris.CONTENT_URI, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, filter.getConfig().get(128));

        BlackListDao blacklist = BlackListDao.getInstance(app);
        assertFalse(blacklist.contains("10086"));
        ContentValues values = new ContentValues();
        values.put("number", "10086");
        app.getContentResolver().insert(Blacklist.CONTENT_URI, values);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(blacklist.contains("10086"));
    }
}
