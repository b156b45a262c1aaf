package com.android.mms.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.android.contacts.SystemProvider;
import com.android.contacts.activities.ContactCardActivity;
import com.android.contacts.activities.NickNameEditActivity;
import com.android.contacts.util.NickNameUtils;
import com.android.mms.transaction.SmsReceiver;
import com.android.mms.transaction.SmsReceiverService;
import com.android.mms.transaction.SmsReceiverServiceTest;
import com.android.mms.util.MmsPreferenceManager;
import com.android.mms.util.SmileyParser;
import com.miui.mmslite.R;
import com.xiaomi.mms.providers.SmsProviderContract;
import com.xiaomi.mms.providers.TempFileProvider;
import com.xiaomi.mms.utils.festival.FestivalStartInfo;
import com.xiaomi.mms.utils.festival.FestivalStartUtils;
import com.xiaomi.photo.picker.PhotoItem;
import com.xiaomi.photo.picker.PhotoPickerActivity;
import com.xiaomi.photo.snap.QuickSnapActivity;

import ixtavex.android.app.AlertDialogBase;
import ixtavex.android.provider.MessageContract;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NewMessageActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void forgetTheFestival() {
        FestivalStartUtils.clearCache();
    }

    private int stored() {
        Cursor c = app.getContentResolver().query(SmsProviderContract.CONTENT_URI, null, null, null, null);
        int count = c.getCount();
        c.close();
        return count;
    }

    private static NewMessageActivity compose(Intent intent) {
        return Robolectric.buildActivity(NewMessageActivity.class, intent).setup().get();
    }

    private static EditText editor(Activity activity) {
        return (EditText) activity.findViewById(R.id.embedded_text_editor);
    }

    /** Opens the attachment panel with the attach button. */
    private static GridView openAttachments(Activity activity) {
        activity.findViewById(R.id.attach_button).performClick();
        GridView grid = (GridView) activity.findViewById(R.id.attachment_type_grid);
        assertEquals(View.VISIBLE, grid.getVisibility());
        return grid;
    }

    /** The position of the panel's item of that name. */
    private static int position(GridView grid, int name) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View item = grid.getAdapter().getView(i, null, grid);
            if (grid.getContext().getString(name).equals(((TextView) item.findViewById(R.id.attachment_type_name)).getText().toString())) {
                return i;
            }
        }
        throw new AssertionError("no item " + grid.getContext().getString(name));
    }

    private static int redPointOf(GridView grid, int name) {
        return grid.getAdapter().getView(position(grid, name), null, grid).findViewById(R.id.attachment_red_point).getVisibility();
    }

    /** Opens the panel and clicks the item of that name. */
    private static void attach(Activity activity, int name) {
        GridView grid = openAttachments(activity);
        int position = position(grid, name);
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        assertEquals(View.GONE, grid.getVisibility());
    }

    private static ShadowActivity.IntentForResult startedForResult(Activity activity, String className) {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(className, started.intent.getComponent() == null ? started.intent.getAction()
                : started.intent.getComponent().getClassName());
        return started;
    }

    private Cursor outboxMms() {
        return app.getContentResolver().query(Uri.withAppendedPath(MessageContract.CONTENT_URI, "outbox"),
                new String[] {"_id", "thread_id"}, null, null, "_id");
    }

    private File picture(String name) throws Exception {
        File file = new File(app.getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return file;
    }

    private Cursor queuedSms() {
        return app.getContentResolver().query(SmsProviderContract.CONTENT_URI,
                new String[] {"address", "body", "type", "timed"}, null, null, "_id");
    }

    @Test
    public void theBodyIsPrefilledAndAMessageNeedsARecipientAndText() {
        Intent intent = new Intent(app, NewMessageActivity.class).putExtra("sms_body", "Happy new year");
        NewMessageActivity activity = Robolectric.buildActivity(NewMessageActivity.class, intent).setup().get();
        EditText text = (EditText) activity.findViewById(R.id.embedded_text_editor);
        EditText recipients = (EditText) activity.findViewById(R.id.recipients_editor);
        assertEquals("Happy new year", text.getText().toString());

        activity.findViewById(R.id.send_button).performClick();
        assertEquals(app.getString(R.string.no_recipient), ShadowToast.getTextOfLatestToast());
        recipients.setText("13800138000");
        text.setText(" ");
        activity.findViewById(R.id.send_button).performClick();
        assertEquals(app.getString(R.string.empty_message), ShadowToast.getTextOfLatestToast());
        assertEquals(0, stored());
        assertFalse(activity.isFinishing());

        text.setText("Happy new year");
        activity.findViewById(R.id.send_button).performClick();
        assertEquals(1, stored());
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(ComposeMessageRouterActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(true, opened.getLongExtra("thread_id", 0) > 0);
        assertEquals(true, activity.isFinishing());
    }

    @Test
    public void theAttachButtonOpensTheGridWhoseFestivalItemIsMarkedUntilUsed() {
        FestivalStartInfo festival = new FestivalStartInfo();
        festival.setName("Lantern Festival");
        festival.setStartTime(System.currentTimeMillis() - 3600000);
        festival.setEndTime(System.currentTimeMillis() + 3600000);
        FestivalStartUtils.saveStartInfos(Arrays.asList(festival));
        FestivalStartUtils.clearCache();
        NewMessageActivity activity = compose(new Intent(app, NewMessageActivity.class));

        // Without the emoji download there is no smiley item.
        GridView grid = openAttachments(activity);
        assertEquals(8, grid.getAdapter().getCount());
        assertEquals(View.VISIBLE, redPointOf(grid, R.string.add_festival));
        assertEquals(View.GONE, redPointOf(grid, R.string.add_timing));
        activity.findViewById(R.id.attach_button).performClick();

        attach(activity, R.string.add_festival);
        Intent chooser = startedForResult(activity, FestivalMessageSelectTypeActivity.class.getName()).intent;
        assertEquals(Intent.ACTION_PICK, chooser.getAction());
        grid = openAttachments(activity);
        assertEquals(View.GONE, redPointOf(grid, R.string.add_festival));
    }

    @Test
    public void aSmileyGoesInAtTheCursor() {
        MmsPreferenceManager.setEmojiDownloadFlag(app, true);
        NewMessageActivity activity = compose(new Intent(app, NewMessageActivity.class).putExtra("sms_body", "Hi there"));
        editor(activity).setSelection(2);

        attach(activity, R.string.add_smiley);
        GridView smileys = (GridView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.custom)).getChildAt(0);
        shadowOf(smileys).populateItems();
        shadowOf(smileys).performItemClick(1);
        assertEquals("Hi" + SmileyParser.getSmileyString(0, 1) + " there", editor(activity).getText().toString());
    }

    @Test
    public void aContactsCheckedNameAndNumberGoIntoTheText() {
        Robolectric.setupContentProvider(SystemProvider.class, "com.android.contacts");
        SystemProvider.answer("/contacts/7/entities", new String[] {"raw_contact_id", "mimetype", "data1"},
                new Object[] {1, "vnd.android.cursor.item/name", "Ann Lee"},
                new Object[] {1, "vnd.android.cursor.item/phone_v2", "13800138000"});
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        NewMessageActivity activity = compose(new Intent(app, NewMessageActivity.class));

        attach(activity, R.string.add_contact);
        ShadowActivity.IntentForResult pick = startedForResult(activity, Intent.ACTION_PICK);
        assertEquals(ContactsContract.Contacts.CONTENT_URI, pick.intent.getData());
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://com.android.contacts/contacts/7")));
        ShadowActivity.IntentForResult card = startedForResult(activity, ContactCardActivity.class.getName());
        ContactCardActivity cardActivity = Robolectric.buildActivity(ContactCardActivity.class, card.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialogBase) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(activity).receiveResult(card.intent, Activity.RESULT_OK, shadowOf(cardActivity).getResultIntent());

        assertEquals("Name: Ann Lee\nNumber: 13800138000\n", editor(activity).getText().toString());
    }

    @Test
    public void picturesFromThePickerGoAtOnceAsMmsToTheRecipients() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        NewMessageActivity activity = compose(new Intent(app, NewMessageActivity.class).setData(Uri.parse("smsto:13800138000")));

        attach(activity, R.string.attach_image);
        ShadowActivity.IntentForResult picker = startedForResult(activity, "com.xiaomi.photo.image.photo_picker");
        assertEquals(10, picker.intent.getIntExtra("photo_selected_args", 0));
        ArrayList<PhotoItem> photos = new ArrayList<PhotoItem>();
        photos.add(new PhotoItem(1, picture("a.jpg").getPath()));
        photos.add(new PhotoItem(2, picture("b.jpg").getPath()));
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("photo_selected_args", photos).putExtra("photo_send_origin", false));
        shadowOf(Looper.getMainLooper()).idle();

        Cursor mms = outboxMms();
        assertEquals(2, mms.getCount());
        mms.moveToFirst();
        long thread = mms.getLong(1);
        Cursor to = app.getContentResolver().query(Uri.withAppendedPath(MessageContract.CONTENT_URI,
                mms.getString(0) + "/addr"), new String[] {"address"}, "type=151", null, null);
        assertTrue(to.moveToFirst());
        assertEquals("13800138000", to.getString(0));
        to.close();
        mms.close();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(thread, opened.getLongExtra("thread_id", 0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aTakenPhotoGoesAsMmsAndThePhotoScreensHaveTheirOwnProcesses() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        NewMessageActivity activity = compose(new Intent(app, NewMessageActivity.class).setData(Uri.parse("smsto:13800138000")));

        attach(activity, R.string.attach_take_photo);
        ShadowActivity.IntentForResult snap = startedForResult(activity, QuickSnapActivity.class.getName());
        assertTrue(picture("shot.jpg").renameTo(TempFileProvider.getTempFile(app)));
        shadowOf(activity).receiveResult(snap.intent, Activity.RESULT_OK, new Intent());
        shadowOf(Looper.getMainLooper()).idle();

        Cursor mms = outboxMms();
        assertEquals(1, mms.getCount());
        mms.close();
        assertTrue(activity.isFinishing());
        for (Class<?> screen : new Class<?>[] {QuickSnapActivity.class, PhotoPickerActivity.class}) {
            String process = app.getPackageManager().getActivityInfo(new ComponentName(app, screen), 0).processName;
            assertNotEquals(app.getApplicationInfo().processName, process);
        }
    }

    @Test
    public void aChosenGreetingIsAFestivalMessage() {
        NewMessageActivity activity = compose(new Intent(app, NewMessageActivity.class).setData(Uri.parse("smsto:13800138000")));
        assertFalse(activity.findViewById(R.id.remind_nickname).isShown());

        attach(activity, R.string.add_festival);
        Intent chooser = startedForResult(activity, FestivalMessageSelectTypeActivity.class.getName()).intent;
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK,
                new Intent().putExtra(Intent.EXTRA_SHORTCUT_NAME, "Happy Lantern Festival"));
        assertEquals("Happy Lantern Festival", editor(activity).getText().toString());
        assertTrue(activity.findViewById(R.id.remind_nickname).isShown());

        activity.findViewById(R.id.send_button).performClick();
        assertNotNull(NickNameUtils.getLastSentTimeFromDB(app, "13800138000"));
    }

    @Test
    public void eachRecipientGetsItsNicknameAndBlessing() {
        NickNameUtils.insertNickNameToDb(app, "13800138000", "Uncle Wang");
        NickNameUtils.updateBlessingMessageInDb(app, NickNameUtils.getIdByAddress(app, "13800138000"), "All the best");
        NewMessageActivity activity = compose(new Intent(app, NewMessageActivity.class)
                .setData(Uri.parse("smsto:13800138000;13900139000")).putExtra("sms_body", "Dear ! "));

        editor(activity).setSelection(5);
        attach(activity, R.string.add_nickname);
        Intent nicknames = shadowOf(activity).getNextStartedActivity();
        assertEquals(NickNameEditActivity.class.getName(), nicknames.getComponent().getClassName());
        assertEquals(Arrays.asList("13800138000", "13900139000"), Arrays.asList(nicknames.getStringArrayExtra("numbers")));
        assertEquals(2, nicknames.getStringArrayExtra("names").length);
        editor(activity).setSelection(editor(activity).length());
        attach(activity, R.string.add_blessingmessage);
        Intent blessings = shadowOf(activity).getNextStartedActivity();
        assertEquals(BlessingMessageEditActivity.class.getName(), blessings.getComponent().getClassName());
        assertEquals("Dear " + SmileyParser.NICKNAME_CHAR + "! " + SmileyParser.BLESSINGMESSAGE_CHAR,
                editor(activity).getText().toString());

        activity.findViewById(R.id.send_button).performClick();
        Cursor sms = queuedSms();
        sms.moveToFirst();
        assertEquals("Dear Uncle Wang! All the best", sms.getString(1));
        sms.moveToNext();
        assertEquals("Dear 13900139000! ", sms.getString(1));
        sms.close();
    }

    @Test
    public void aTimedMessageWaitsInTheQueueForItsAlarm() {
        SmsReceiverServiceTest.installSmsService();
        NewMessageActivity activity = compose(new Intent(app, NewMessageActivity.class)
                .setData(Uri.parse("smsto:13800138000")).putExtra("sms_body", "Wake up"));
        Calendar time = Calendar.getInstance();
        time.add(Calendar.DAY_OF_MONTH, 1);
        time.set(Calendar.HOUR_OF_DAY, 7);
        time.set(Calendar.MINUTE, 30);
        time.set(Calendar.SECOND, 0);
        time.set(Calendar.MILLISECOND, 0);

        attach(activity, R.string.add_timing);
        DatePickerDialog day = (DatePickerDialog) ShadowDialog.getLatestDialog();
        day.updateDate(time.get(Calendar.YEAR), time.get(Calendar.MONTH), time.get(Calendar.DAY_OF_MONTH));
        day.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog hour = (TimePickerDialog) ShadowDialog.getLatestDialog();
        hour.updateTime(7, 30);
        hour.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(time.getTimeInMillis(), activity.getWorkingMessage().getTimeToSend());

        activity.findViewById(R.id.send_button).performClick();
        Cursor sms = queuedSms();
        sms.moveToFirst();
        assertEquals(6, sms.getInt(2));
        assertEquals(time.getTimeInMillis(), sms.getLong(3));
        sms.close();

        // A send request before its time leaves it in the queue; its alarm makes the request then.
        app.sendBroadcast(new Intent(SmsReceiverService.ACTION_SEND_MESSAGE).setClass(app, SmsReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        Robolectric.buildIntentService(SmsReceiverService.class, shadowOf(app).getNextStartedService()).create().handleIntent();
        assertEquals(null, shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams());
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
                .getNextScheduledAlarm();
        assertEquals(time.getTimeInMillis(), alarm.getTriggerAtMs());
        Intent request = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(SmsReceiverService.ACTION_SEND_MESSAGE, request.getAction());
        assertEquals(SmsReceiver.class.getName(), request.getComponent().getClassName());
    }

    @Test
    public void theReminderBarOfAFestivalMessageMarksWhatItHolds() {
        NewMessageActivity activity = compose(new Intent(app, NewMessageActivity.class)
                .setData(Uri.parse("smsto:13800138000")).putExtra("is_festival_message", true));
        View bar = activity.findViewById(R.id.remind_nickname);
        assertTrue(bar.isShown());
        assertFalse(activity.findViewById(R.id.remind_nickname_check).isShown());

        bar.performClick();
        assertEquals(String.valueOf(SmileyParser.NICKNAME_CHAR), editor(activity).getText().toString());
        assertTrue(activity.findViewById(R.id.remind_nickname_check).isShown());
        activity.findViewById(R.id.remind_blessing).performClick();
        assertTrue(activity.findViewById(R.id.remind_blessing_check).isShown());
        editor(activity).setText("");
        assertFalse(activity.findViewById(R.id.remind_nickname_check).isShown());

        activity.findViewById(R.id.remind_timing).performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.findViewById(R.id.remind_timing_check).isShown());

        activity.findViewById(R.id.remind_close).performClick();
        editor(activity).setText("Happy new year");
        assertFalse(bar.isShown());
    }
}
