package com.android.mms.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.miui.mmslite.R;
import com.xiaomi.mms.utils.festival.TextLayoutUtils;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stub.server.FestivalServer;

@RunWith(RobolectricTestRunner.class)
public class PickerActivityTest {
    @Rule
    public final FestivalServer server = new FestivalServer();

    @Test
    public void aCoupletPickedFromTheServersTypesGoesBackToTheCaller() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        server.couplets.addType(5, new JSONObject().put("title", "Spring couplets"));
        server.couplets.add(1, new JSONObject().put("left", "一帆风顺年年好").put("right", "万事如意步步高").put("top", "吉星高照"), 5);
        PickerActivity picker = Robolectric.buildActivity(PickerActivity.class, new Intent(Intent.ACTION_PICK)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        ViewGroup types = (ViewGroup) picker.findViewById(android.R.id.list);
        assertEquals(1, types.getChildCount());
        assertEquals("Spring couplets", ((TextView) types.getChildAt(0).findViewById(R.id.couplet_type_title)).getText().toString());
        types.getChildAt(0).performClick();
        ShadowActivity.IntentForResult opened = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(FestivalCoupletListActivity.class.getName(), opened.intent.getComponent().getClassName());

        FestivalCoupletListActivity list = Robolectric.buildActivity(FestivalCoupletListActivity.class, opened.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView couplets = (ListView) list.findViewById(R.id.festival_couplet_list);
        shadowOf(couplets).populateItems();
        shadowOf(couplets).performItemClick(0);
        String couplet = TextLayoutUtils.formatPairedLines("一帆风顺年年好", "万事如意步步高", "吉星高照");
        assertEquals(couplet, shadowOf(list).getResultIntent().getStringExtra(Intent.EXTRA_SHORTCUT_NAME));

        shadowOf(picker).receiveResult(opened.intent, Activity.RESULT_OK, shadowOf(list).getResultIntent());
        assertTrue(picker.isFinishing());
        assertEquals(couplet, shadowOf(picker).getResultIntent().getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
    }

    @Test
    public void theTextPictureButtonOpensItsTabFirstAndThePickedOneIsComposed() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        server.textPictures.addType(2, new JSONObject().put("title", "Lanterns"));
        server.textPictures.add(1, new JSONObject().put("text", "  *\n ***\n*****").put("pos", "0"), 2);
        FestivalMessageSelectTypeActivity select = Robolectric.buildActivity(FestivalMessageSelectTypeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        select.findViewById(R.id.textpic_btn).performClick();
        ShadowActivity.IntentForResult chosen = shadowOf(select).getNextStartedActivityForResult();
        PickerActivity picker = Robolectric.buildActivity(PickerActivity.class, chosen.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Lanterns", ((TextView) picker.findViewById(R.id.textpicture_type_title)).getText().toString());
        ((View) picker.findViewById(R.id.textpicture_type_title).getParent()).performClick();
        ShadowActivity.IntentForResult opened = shadowOf(picker).getNextStartedActivityForResult();
        FestivalTextPictureListActivity list = Robolectric.buildActivity(FestivalTextPictureListActivity.class, opened.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView pictures = (ListView) list.findViewById(R.id.festival_textpicture_list);
        shadowOf(pictures).populateItems();
        shadowOf(pictures).performItemClick(0);
        assertEquals("  *\n ***\n*****", shadowOf(list).getResultIntent().getStringExtra(Intent.EXTRA_SHORTCUT_NAME));

        shadowOf(picker).receiveResult(opened.intent, Activity.RESULT_OK, shadowOf(list).getResultIntent());
        shadowOf(select).receiveResult(chosen.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals("  *\n ***\n*****", shadowOf(select).getNextStartedActivity().getStringExtra("sms_body"));
    }
}
