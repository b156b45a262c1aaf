package mifx.miui.provider.yellowpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import mifx.miui.provider.yellowpage.model.YellowPageSite;
import mifx.miui.provider.yellowpage.utils.YellowPageDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class YellowPageHelperTest {
    @Test
    public void aServiceNumberGivesItsSiteAndCategoryAnUnknownOneNothing() {
        Context context = RuntimeEnvironment.getApplication();
        YellowPageDao.insert(context, YellowPageSite.fromJson("{\"sid\":7,\"sName\":\"City Bank\",\"sName_py\":\"city bank\","
                + "\"provider\":1,\"buildIn\":1,\"phone\":[{\"phone\":\"95588\",\"norPhone\":\"95588\","
                + "\"contactName\":\"Hotline\",\"contactName_py\":\"hotline\",\"hide\":0}]}"));
        ContentValues category = new ContentValues();
        category.put("cid", 10001);
        category.put("names", "Bank");
        category.put("type", 1);
        context.getContentResolver().insert(AntispamCategoryContract.CONTENT_URI, category);
        ContentValues mark = new ContentValues();
        mark.put("number", "95588");
        mark.put("normalized_number", "95588");
        mark.put("cid", 10001);
        mark.put("type", 3);
        context.getContentResolver().insert(CallMarkContract.CONTENT_URI, mark);

        assertTrue(YellowPageHelper.isYellowPageNumber(context, "95-588"));
        assertEquals("City Bank", YellowPageHelper.findSitePhone(context, "95588", false).getSiteName());
        assertEquals("Bank", YellowPageHelper.findNumberedCategory(context, "95588").getCategoryName());
        Cursor cursor = context.getContentResolver().query(PhoneLookupContract.CONTENT_URI,
                new String[] {"yellow_page_name"}, "normalized_number=?", new String[] {"95588"}, null);
        assertTrue(cursor.moveToFirst());
        assertEquals("City Bank", cursor.getString(0));
        cursor.close();

        assertFalse(YellowPageHelper.isYellowPageNumber(context, "13800138000"));
        assertNull(YellowPageHelper.findSitePhone(context, "13800138000", false));
        assertNull(YellowPageHelper.findNumberedCategory(context, "13800138000"));
    }
}
