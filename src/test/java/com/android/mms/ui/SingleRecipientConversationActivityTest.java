package com.android.mms.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.mms.audio.player.XMAudioPlayer;
import com.android.mms.service.DownloadFileService;
import com.android.mms.service.DownloadFileServiceTest;
import com.miui.mmslite.R;
import com.xiaomi.mms.mx.cache.ImageCacheRegistry;
import com.xiaomi.mms.providers.SmsProviderContract;
import com.xiaomi.mms.utils.MessageLoader;
import com.xiaomi.mms.utils.cache.MxHttpImage;

import ixtavex.android.app.AlertDialogBase;
import ixtavex.android.provider.MessageContract;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.time.Duration;

import mifx.miui.net.CloudCoder;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stub.server.MiCloudServer;

@RunWith(RobolectricTestRunner.class)
public class SingleRecipientConversationActivityTest {
    @Rule
    public MiCloudServer server = new MiCloudServer();
    private final Application app = RuntimeEnvironment.getApplication();
    private SingleRecipientConversationActivity activity;
    private String pictureShareId = "f1";

    /** The thread of an SMS, a picture and a voice message from 13900139000, as its list shows it. */
    private ListView open(String voiceShareId) throws InterruptedException {
        long thread = ServiceProviderConversationListActivityTest.receive("13900139000", "Gate code 4711", 1000L);
        BookmarkActivityTest.storeMms(2, "{\"attachments\":[{\"filename\":\"beach.jpg\",\"shareId\":\"" + pictureShareId
                + "\"}]}", null, 2);
        BookmarkActivityTest.storeMms(3, "{\"attachments\":[{\"attId\":5,\"shareId\":\"" + voiceShareId + "\"}]}",
                null, 3);
        activity = Robolectric.buildActivity(SingleRecipientConversationActivity.class,
                ComposeMessageRouterActivity.createIntent(app, thread)).setup().visible().get();
        ListView list = (ListView) activity.findViewById(R.id.history);
        for (int i = 0; i < 200 && list.getChildCount() < 3; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return list;
    }

    private Intent started() {
        return shadowOf(activity).getNextStartedActivity();
    }

    private static ListView longPress(ListView list, int position) {
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position), position, 0);
        return ((AlertDialogBase) ShadowDialog.getLatestDialog()).getListView();
    }

    @Test
    public void aLongPressLocksOrForwardsAMessageButNoVoiceMessage() throws Exception {
        ListView list = open("v1");
        longPress(list, 0).performItemClick(null, 0, 0);
        Cursor locked = app.getContentResolver().query(SmsProviderContract.CONTENT_URI, new String[] {"body"},
                "locked=1", null, null);
        locked.moveToFirst();
        assertEquals("Gate code 4711", locked.getString(0));
        locked.close();

        ListView actions = longPress(list, 0);
        assertEquals(app.getString(R.string.menu_forward), actions.getAdapter().getItem(1).toString());
        actions.performItemClick(null, 1, 1);
        Intent forward = started();
        assertEquals(NewMessageActivity.class.getName(), forward.getComponent().getClassName());
        assertEquals("Gate code 4711", forward.getStringExtra("sms_body"));

        assertEquals(1, longPress(list, 2).getAdapter().getCount());
    }

    @Test
    public void aForwardedPictureIsFetchedAndGoesAsAPicture() throws Exception {
        DownloadFileServiceTest.signIn(server);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        pictureShareId = CloudCoder.getDataSha1Digest(jpeg.toByteArray());
        server.richMedia.put(pictureShareId, jpeg.toByteArray());
        ListView list = open("v1");
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        longPress(list, 1).performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        Intent forward = started();
        assertEquals("", forward.getStringExtra("sms_body"));

        NewMessageActivity compose = Robolectric.buildActivity(NewMessageActivity.class, forward).setup().get();
        assertEquals(View.VISIBLE, compose.findViewById(R.id.forwarded_picture).getVisibility());
        ((EditText) compose.findViewById(R.id.recipients_editor)).setText("13800138000");
        ((EditText) compose.findViewById(R.id.embedded_text_editor)).setText("Look");
        compose.findViewById(R.id.send_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Cursor mms = app.getContentResolver().query(Uri.withAppendedPath(MessageContract.CONTENT_URI, "outbox"),
                new String[] {"_id"}, null, null, null);
        assertEquals(1, mms.getCount());
        mms.moveToFirst();
        String sent = MessageLoader.loadMessageByUri(app, Uri.withAppendedPath(MessageContract.CONTENT_URI,
                mms.getString(0))).getAttachment().filename;
        mms.close();
        assertEquals(60, BitmapFactory.decodeFile(sent).getWidth());
        // The text with it goes as an SMS, and the conversation opens once.
        Cursor sms = app.getContentResolver().query(SmsProviderContract.CONTENT_URI, new String[] {"body"}, "type<>1",
                null, null);
        assertEquals(1, sms.getCount());
        sms.moveToFirst();
        assertEquals("Look", sms.getString(0));
        sms.close();
        assertEquals(ComposeMessageRouterActivity.class.getName(),
                shadowOf(compose).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(compose).getNextStartedActivity());
    }

    @Test
    public void aTapOnAPictureMessageShowsItsImage() throws Exception {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        ImageCacheRegistry.getNamedCache(app, "common_image_cache").putBytes(
                MxHttpImage.diskKey("beach.jpg", 1, 0, 0), jpeg.toByteArray());
        ListView list = open("v1");
        list.performItemClick(list.getChildAt(1), 1, 0);

        ImageViewActivity viewer = Robolectric.buildActivity(ImageViewActivity.class, started()).setup().visible().get();
        ImageView shown = (ImageView) ((Gallery) viewer.findViewById(R.id.full_image_gallery)).getChildAt(0);
        for (int i = 0; i < 500 && (shown.getDrawable() == null || shown.getDrawable().getIntrinsicWidth() != 60); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(40, shown.getDrawable().getIntrinsicHeight());
    }

    @Test
    public void aTapOnAVoiceMessageFetchesItThenPlaysIt() throws Exception {
        DownloadFileServiceTest.signIn(server);
        byte[] voice;
        try (InputStream in = getClass().getResourceAsStream("/com/android/mms/audio/tone.amr")) {
            voice = in.readAllBytes();
        }
        String shareId = CloudCoder.getDataSha1Digest(voice);
        server.richMedia.put(shareId, voice);
        ListView list = open(shareId);
        View row = list.getChildAt(2);
        assertEquals(View.VISIBLE, row.findViewById(R.id.audio_item).getVisibility());

        File pcm = new File(XMAudioPlayer.PCM_TEMP_PATH);
        pcm.delete();
        list.performItemClick(row, 2, 0);
        Robolectric.buildIntentService(DownloadFileService.class, shadowOf(app).getNextStartedService())
                .create().handleIntent();
        for (int i = 0; i < 200 && pcm.length() != 16000; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // 50 frames of 160 samples, 2 bytes each.
        assertEquals(16000, pcm.length());
    }

    @Test
    public void theTitleOpensTheContactsCard() throws Exception {
        ListView list = open("v1");
        activity.findViewById(R.id.recipients_title).performClick();
        ContactActivity card = Robolectric.buildActivity(ContactActivity.class, started()).setup().visible().get();
        ListView numbers = (ListView) card.findViewById(R.id.contact_list);
        assertEquals("13900139000", ((ContactListItem) numbers.getChildAt(0)).getNumber());
    }
}
