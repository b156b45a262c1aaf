package com.android.mms.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.ActionMode;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.contacts.SystemProvider;
import com.android.mms.bookmark.BookmarkListItem;
import com.android.mms.data.Contact;
import com.android.mms.util.EditableListView;
import com.miui.mmslite.R;
import com.xiaomi.mms.mx.cache.ImageCacheRegistry;
import com.xiaomi.mms.providers.SmsProviderContract;
import com.xiaomi.mms.utils.cache.MxHttpImage;

import ixtavex.android.provider.MessageContract;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BookmarkActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private long smsId;
    private long imageId;

    @Before
    public void storeMessages() {
        ContentValues sms = new ContentValues();
        sms.put("address", "13800138000");
        sms.put("body", "Gate code\n  4711");
        sms.put("date", 3000L);
        sms.put("locked", 1);
        smsId = Long.parseLong(app.getContentResolver().insert(
                Uri.withAppendedPath(SmsProviderContract.CONTENT_URI, "inbox"), sms).getLastPathSegment());
        sms.put("body", "Not kept");
        sms.put("locked", 0);
        app.getContentResolver().insert(Uri.withAppendedPath(SmsProviderContract.CONTENT_URI, "inbox"), sms);

        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        ImageCacheRegistry.getNamedCache(app, "common_image_cache").putBytes(
                MxHttpImage.diskKey("beach.jpg", 1, 0, 0), jpeg.toByteArray());
        imageId = storeMms(2, "{\"attachments\":[{\"filename\":\"beach.jpg\",\"shareId\":\"f1\"}]}", "Holiday", 2);
        storeMms(3, "{\"attachments\":[{\"shareId\":\"f2\",\"playTime\":2600}]}", null, 1);
    }

    static long storeMms(int mxType, String attachments, String snippet, long date) {
        ContentValues mms = new ContentValues();
        mms.put("addresses", "13900139000");
        mms.put("m_type", 132);
        mms.put("mx_type", mxType);
        mms.put("mx_extension", attachments);
        mms.put("snippet", snippet);
        mms.put("date", date);
        mms.put("locked", 1);
        return Long.parseLong(RuntimeEnvironment.getApplication().getContentResolver().insert(
                Uri.withAppendedPath(MessageContract.CONTENT_URI, "inbox"), mms).getLastPathSegment());
    }

    private BookmarkActivity start() throws InterruptedException {
        BookmarkActivity activity = Robolectric.buildActivity(BookmarkActivity.class).setup().visible().get();
        for (int i = 0; i < 200 && activity.mListAdapter.getCount() < 3; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    private BookmarkListItem row(BookmarkActivity activity, int position) {
        return (BookmarkListItem) activity.mListView.getChildAt(position);
    }

    @Test
    public void listsTheLockedMessagesEachDrawnByItsKind() throws InterruptedException {
        BookmarkActivity activity = start();
        assertEquals(3, activity.mListView.getChildCount());
        assertEquals("Gate code 4711", ((TextView) row(activity, 2).findViewById(R.id.message_body)).getText().toString());
        assertEquals("Holiday", ((TextView) row(activity, 1).findViewById(R.id.message_mms_body)).getText().toString());
        assertEquals("3 s", ((TextView) row(activity, 0).findViewById(R.id.audio_text)).getText().toString());

        ImageView image = (ImageView) row(activity, 1).findViewById(R.id.attachment_view);
        for (int i = 0; i < 200 && image.getLayoutParams().width != 60; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.VISIBLE, image.getVisibility());
        assertEquals(40, image.getLayoutParams().height);
    }

    @Test
    public void aMessageFromAKnownContactShowsTheContactsName() throws InterruptedException {
        Robolectric.setupContentProvider(SystemProvider.class, "com.android.contacts");
        SystemProvider.answer("/phone_lookup/13800138000", new String[] {"_id", "display_name", "photo_id", "label",
                "send_to_voicemail"}, new Object[] {1L, "Ann Lee", 0L, null, 0L});
        Contact.get("13800138000").load(true, false);
        assertEquals("Ann Lee", ((TextView) row(start(), 2).findViewById(R.id.name)).getText().toString());
    }

    @Test
    public void aTapOpensTheMessageInItsConversation() throws InterruptedException {
        BookmarkActivity activity = start();
        ListView list = activity.mListView;
        list.performItemClick(row(activity, 2), 2, 0);
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals(SingleRecipientConversationActivity.class.getName(), sms.getComponent().getClassName());
        assertEquals("sms:/conversation?select_id=" + smsId, sms.getDataString());
        list.performItemClick(row(activity, 1), 1, 0);
        assertEquals("sms:/conversation?select_id=-" + imageId, shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void theLongPressPopupForwardsAndUnlocks() throws InterruptedException {
        BookmarkActivity activity = start();
        ListView list = activity.mListView;
        list.getOnItemLongClickListener().onItemLongClick(list, row(activity, 0), 0, 0);
        assertEquals(View.GONE, activity.mPopupWindow.getContentView().findViewById(R.id.forward).getVisibility());
        activity.mPopupWindow.dismiss();

        list.getOnItemLongClickListener().onItemLongClick(list, row(activity, 2), 2, 0);
        activity.mPopupWindow.getContentView().findViewById(R.id.forward).performClick();
        Intent forward = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewMessageActivity.class.getName(), forward.getComponent().getClassName());
        assertEquals("Gate code\n  4711", forward.getStringExtra("sms_body"));

        list.getOnItemLongClickListener().onItemLongClick(list, row(activity, 2), 2, 0);
        activity.mPopupWindow.getContentView().findViewById(R.id.unlock).performClick();
        assertFalse(activity.mPopupWindow.isShowing());
        assertEquals(2, lockedCount());
    }

    @Test
    public void editModeChecksSeveralAndUnlocksThem() throws Exception {
        BookmarkActivity activity = start();
        ListView list = activity.mListView;
        list.getOnItemLongClickListener().onItemLongClick(list, row(activity, 1), 1, 0);
        activity.mPopupWindow.getContentView().findViewById(R.id.more).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.mEditManager.isEditMode());
        list.performItemClick(row(activity, 2), 2, 0);
        assertEquals(2, activity.mEditManager.getCheckable().count());
        assertTrue(((CheckBox) row(activity, 2).findViewById(R.id.edit_checkbox)).isChecked());

        Field mode = EditableListView.class.getDeclaredField("mActionMode");
        mode.setAccessible(true);
        Menu menu = ((ActionMode) mode.get(list)).getMenu();
        assertFalse(menu.findItem(R.id.action_forward_message).isEnabled());
        menu.performIdentifierAction(R.id.action_unlock_message, 0);
        assertFalse(activity.mEditManager.isEditMode());
        assertEquals(1, lockedCount());
    }

    private int lockedCount() {
        int count = 0;
        for (Uri uri : new Uri[] {SmsProviderContract.CONTENT_URI, MessageContract.CONTENT_URI}) {
            Cursor c = app.getContentResolver().query(uri, null, "locked=1", null, null);
            count += c.getCount();
            c.close();
        }
        return count;
    }
}
