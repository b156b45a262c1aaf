package com.android.mms.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.ListView;

import com.android.mms.data.FestivalDatabase;
import com.android.mms.util.MmsPreferenceManager;

import com.miui.mmslite.R;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stub.server.FestivalServer;

@RunWith(RobolectricTestRunner.class)
public class FestivalSincereMessageTypeActivityTest {
    @Rule
    public final FestivalServer server = new FestivalServer();

    @Test
    public void theServersTypesAreListedUnderTheirGroupsAndTheChosenOneIsKept() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        server.sincereMessages.addType(4, new JSONObject().put("title", "To parents").put("group", "Family").put("order", 1));
        server.sincereMessages.addType(9, new JSONObject().put("title", "To teachers").put("group", "Work").put("order", 2));
        server.sincereMessages.add(1, new JSONObject().put("text", "Thank you, mum and dad"), 4);
        assertTrue(FestivalDatabase.getInstance().updateSincereMessageFromServer());

        FestivalSincereMessageTypeActivity activity = Robolectric.buildActivity(FestivalSincereMessageTypeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) activity.findViewById(R.id.festival_type_list);
        FestivalSincereMessageTypeAdapter adapter = (FestivalSincereMessageTypeAdapter) list.getAdapter();
        // The "all types" row first, then each group's header before its types.
        assertEquals(5, adapter.getCount());
        assertEquals("Family", adapter.getItemTypeName(1));
        assertEquals("To parents", adapter.getItemTypeName(2));
        assertEquals("Work", adapter.getItemTypeName(3));

        shadowOf(list).populateItems();
        shadowOf(list).performItemClick(4);
        SharedPreferences prefs = MmsPreferenceManager.getMmsSharedPreferences(activity);
        assertEquals(9, prefs.getInt("sinceremessage_select_typeid", 0));
        assertEquals("To teachers", prefs.getString("sinceremessage_select_typename", null));
        assertTrue(activity.isFinishing());
    }
}
