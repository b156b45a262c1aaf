package com.android.mms.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.server.FestivalServer;

@RunWith(RobolectricTestRunner.class)
public class FestivalDatabaseTest {
    @Rule
    public final FestivalServer server = new FestivalServer();

    private static int count(String sql) {
        Cursor cursor = FestivalDatabase.getInstance().rawQuery(sql, null);
        try {
            cursor.moveToFirst();
            return cursor.getInt(0);
        } finally {
            cursor.close();
        }
    }

    @Test
    public void aFullUpdateAndMoreFillTheStoreAndAFailedRequestKeepsIt() throws Exception {
        server.couplets.addType(3, new JSONObject().put("title", "Spring"));
        for (int id = 1; id <= 15; id++) {
            server.couplets.add(id, new JSONObject().put("left", "left " + id).put("right", "right " + id).put("top", "top"), 3);
        }
        FestivalDatabase database = FestivalDatabase.getInstance();

        assertTrue(database.updateCoupletsFromServer());
        assertEquals(10, count("SELECT COUNT(*) FROM couplet WHERE type = 3"));
        assertEquals(6, count("SELECT MIN(couplet_id) FROM couplet"));
        assertTrue(database.getMoreCoupletsFromServer(3));
        assertEquals(15, count("SELECT COUNT(*) FROM couplet WHERE type = 3"));
        assertEquals(1, count("SELECT completed FROM couplet_types WHERE type_id = 3"));
        FestivalDatabase.CoupletItem couplet = database.getOneRandomCouplet(3);
        assertEquals(couplet.left.replace("left", "right"), couplet.right);

        server.couplets.version = 2;
        server.down = true;
        assertFalse(database.updateCoupletsFromServer());
        assertEquals(15, count("SELECT COUNT(*) FROM couplet"));
        assertEquals(3, database.getRandomCoupletType());
    }
}
