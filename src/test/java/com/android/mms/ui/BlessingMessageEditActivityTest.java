package com.android.mms.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.contacts.SystemProvider;
import com.android.contacts.util.NickNameUtils;
import com.miui.mmslite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class BlessingMessageEditActivityTest {
    @Test
    public void editsEachNumbersBlessingAndStoresIt() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Robolectric.setupContentProvider(SystemProvider.class, "com.android.contacts");
        SystemProvider.answer("/data", new String[] {"contact_id", "display_name"}, new Object[] {1L, "Li Na"});
        NickNameUtils.insertBlessingMessageToDb(RuntimeEnvironment.getApplication(), "13800138000", "Happy new year");
        Intent picked = new Intent().putExtra("numbers", new String[] {"13800138000"}).putExtra("names", new String[] {"Li Na"});
        BlessingMessageEditActivity activity = Robolectric.buildActivity(BlessingMessageEditActivity.class, picked).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        TextView title = (TextView) activity.getActionBar().getCustomView().findViewById(android.R.id.title);
        assertTrue(title.isShown());
        assertEquals(activity.getString(R.string.blessing_message_editor_title), title.getText().toString());
        ListView list = (ListView) activity.findViewById(R.id.contact_list);
        shadowOf(list).populateItems();
        assertEquals("Li Na", ((TextView) list.getChildAt(0).findViewById(R.id.name)).getText().toString());
        EditText message = (EditText) list.getChildAt(0).findViewById(R.id.message);
        assertEquals("Happy new year", message.getText().toString());

        message.setText("Good luck in the year of the horse");
        title.getRootView().findViewById(android.R.id.button2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Good luck in the year of the horse", NickNameUtils.getBlessingMessageFromDB(activity, "13800138000"));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }
}
