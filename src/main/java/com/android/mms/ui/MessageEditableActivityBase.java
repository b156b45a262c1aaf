package com.android.mms.ui;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.DatePickerDialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TimePicker;
import android.widget.Toast;

import ixtavex.android.app.ActionBarActivity;
import ixtavex.android.app.AlertDialogBuilder;

import com.android.contacts.activities.ContactCardActivity;
import com.android.contacts.activities.NickNameEditActivity;
import com.android.contacts.util.NickNameUtils;
import com.android.mms.data.Contact;
import com.android.mms.data.WorkingMessage;
import com.android.mms.transaction.SmsReceiver;
import com.android.mms.transaction.SmsReceiverService;
import com.android.mms.util.MmsPreferenceManager;
import com.android.mms.util.SmileyParser;
import com.miui.mmslite.R;
import com.xiaomi.mms.providers.MmsSmsProviderUris;
import com.xiaomi.mms.providers.SmsProviderContract;
import com.xiaomi.mms.providers.TempFileProvider;
import com.xiaomi.mms.utils.festival.FestivalStartUtils;
import com.xiaomi.photo.picker.PhotoItem;
import com.xiaomi.photo.snap.QuickSnapActivity;
import com.xiaomi.photo.snap.SnapMessageSender;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * A screen with a message editor, its send button and its attachment panel. Sending queues one
 * SMS a recipient in the app's store, with the recipient's nickname and blessing in place of their
 * markers, and asks the transport to send the queue (at the chosen time, if one is set). Pictures
 * and photos go at once as MMS.
 */
public abstract class MessageEditableActivityBase extends ActionBarActivity {
    private static final int REQUEST_PICK_CONTACT = 1;
    private static final int REQUEST_CONTACT_CARD = 2;
    private static final int REQUEST_PICTURE = 3;
    private static final int REQUEST_TAKE_PHOTO = 4;
    private static final int REQUEST_FESTIVAL = 5;
    /** The most pictures the picker lets one pick. */
    private static final int MAX_PICTURES = 10;

    protected EditText mTextEditor;
    protected View mSendButton;
    private GridView mAttachmentGrid;
    private AttachmentTypeListAdapter mAttachmentAdapter;
    private FestivalRemindViewController mRemindViewController;
    private final WorkingMessage mWorkingMessage = new WorkingMessage();
    private boolean mIsFestivalMessage;
    /** The file of a picture that goes with the message, or null. */
    protected String mPicture;

    /** Finds the editor, the send button and the attachment panel of the content view. */
    protected void initComposeViews() {
        mIsFestivalMessage = getIntent().getBooleanExtra("is_festival_message", false);
        mTextEditor = (EditText) findViewById(R.id.embedded_text_editor);
        mSendButton = findViewById(R.id.send_button);
        mSendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage();
            }
        });
        mRemindViewController = new FestivalRemindViewController(
                (ViewStub) findViewById(R.id.festival_remind_stub), this);
        mTextEditor.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                mRemindViewController.bind();
            }
        });
        mAttachmentAdapter = new AttachmentTypeListAdapter(this);
        mAttachmentGrid = (GridView) findViewById(R.id.attachment_type_grid);
        mAttachmentGrid.setAdapter(mAttachmentAdapter);
        mAttachmentGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mAttachmentGrid.setVisibility(View.GONE);
                onAttachmentTypeClick(mAttachmentAdapter.getAttachmentTypeByIndex(position));
            }
        });
        findViewById(R.id.attach_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean show = mAttachmentGrid.getVisibility() != View.VISIBLE;
                if (show) {
                    mAttachmentAdapter.setShowRedPoint(FestivalStartUtils.getPendingAttachmentFestival() != null);
                    mAttachmentAdapter.notifyDataSetChanged();
                }
                mAttachmentGrid.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        mRemindViewController.bind();
    }

    /** The addresses the message goes to. */
    protected abstract List<String> getRecipients();

    /** The thread the message joins; 0 lets the store find or make the recipients' thread. */
    protected long getThreadId() {
        return 0;
    }

    /** Called once the message is queued, with its thread. */
    protected abstract void onMessageQueued(long threadId);

    public boolean isFestivalMessage() {
        return mIsFestivalMessage;
    }

    public WorkingMessage getWorkingMessage() {
        return mWorkingMessage;
    }

    public boolean containChenghu() {
        return mTextEditor.getText().toString().indexOf(SmileyParser.NICKNAME_CHAR) >= 0;
    }

    public boolean containZhufu() {
        return mTextEditor.getText().toString().indexOf(SmileyParser.BLESSINGMESSAGE_CHAR) >= 0;
    }

    /** Puts each recipient's nickname into the message and opens their nicknames for editing. */
    public void clickChenghuView() {
        if (!containChenghu()) {
            insertText(String.valueOf(SmileyParser.NICKNAME_CHAR));
        }
        startActivity(recipientsIntent(NickNameEditActivity.class));
    }

    /** Puts each recipient's blessing into the message and opens their blessings for editing. */
    public void clickZhufuView() {
        if (!containZhufu()) {
            insertText(String.valueOf(SmileyParser.BLESSINGMESSAGE_CHAR));
        }
        startActivity(recipientsIntent(BlessingMessageEditActivity.class));
    }

    /** Asks for the day and then the time the message is to be sent at. */
    public void clickTimingView() {
        final Calendar time = Calendar.getInstance();
        new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int month, int day) {
                time.set(year, month, day);
                new TimePickerDialog(MessageEditableActivityBase.this, new TimePickerDialog.OnTimeSetListener() {
                    public void onTimeSet(TimePicker view, int hour, int minute) {
                        time.set(Calendar.HOUR_OF_DAY, hour);
                        time.set(Calendar.MINUTE, minute);
                        time.set(Calendar.SECOND, 0);
                        time.set(Calendar.MILLISECOND, 0);
                        mWorkingMessage.setTimeToSend(time.getTimeInMillis());
                        mRemindViewController.bind();
                    }
                }, time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE),
                        DateFormat.is24HourFormat(MessageEditableActivityBase.this)).show();
            }
        }, time.get(Calendar.YEAR), time.get(Calendar.MONTH), time.get(Calendar.DAY_OF_MONTH)).show();
    }

    private Intent recipientsIntent(Class<?> screen) {
        List<String> recipients = getRecipients();
        String[] names = new String[recipients.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = Contact.get(recipients.get(i)).load(true, false).getName();
        }
        return new Intent(this, screen).putExtra("numbers", recipients.toArray(new String[0]))
                .putExtra("names", names);
    }

    /** Puts the text in place of the editor's selection, or at its cursor. */
    private void insertText(CharSequence text) {
        int start = Math.max(mTextEditor.getSelectionStart(), 0);
        int end = Math.max(mTextEditor.getSelectionEnd(), 0);
        mTextEditor.getText().replace(Math.min(start, end), Math.max(start, end), text);
    }

    private void onAttachmentTypeClick(int type) {
        switch (type) {
            case AttachmentTypeListAdapter.ATTACHMENT_SMILEY:
                showSmileyDialog();
                break;
            case AttachmentTypeListAdapter.ATTACHMENT_CONTACT:
                startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI),
                        REQUEST_PICK_CONTACT);
                break;
            case AttachmentTypeListAdapter.ATTACHMENT_PICTURE:
                startActivityForResult(new Intent("com.xiaomi.photo.image.photo_picker")
                        .putExtra("photo_selected_args", MAX_PICTURES), REQUEST_PICTURE);
                break;
            case AttachmentTypeListAdapter.ATTACHMENT_TAKE_PHOTO:
                startActivityForResult(new Intent(this, QuickSnapActivity.class), REQUEST_TAKE_PHOTO);
                break;
            case AttachmentTypeListAdapter.ATTACHMENT_FESTIVAL:
                MmsPreferenceManager.getMmsSharedPreferences(this).edit()
                        .putLong("festival_last_start_attachment_time", System.currentTimeMillis()).apply();
                startActivityForResult(new Intent(this, FestivalMessageSelectTypeActivity.class)
                        .setAction(Intent.ACTION_PICK), REQUEST_FESTIVAL);
                break;
            case AttachmentTypeListAdapter.ATTACHMENT_TIMING:
                clickTimingView();
                break;
            case AttachmentTypeListAdapter.ATTACHMENT_NICKNAME:
                clickChenghuView();
                break;
            case AttachmentTypeListAdapter.ATTACHMENT_BLESSINGMESSAGE:
                clickZhufuView();
                break;
            default:
                // The subject has no way into the message (see the README's Left out).
                break;
        }
    }

    private void showSmileyDialog() {
        final List<String> smileys = new ArrayList<String>();
        for (int category = 0; category < SmileyParser.CATEGORY_COUNT; category++) {
            for (int i = 0; i < SmileyParser.getSmileyCount(category); i++) {
                smileys.add(SmileyParser.getSmileyString(category, i));
            }
        }
        GridView grid = new GridView(this);
        grid.setNumColumns(6);
        grid.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, smileys));
        final Dialog dialog = new AlertDialogBuilder(this).setTitle(R.string.add_smiley).setView(grid).create();
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                insertText(smileys.get(position));
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_PICK_CONTACT:
                startActivityForResult(new Intent(this, ContactCardActivity.class).setData(data.getData()),
                        REQUEST_CONTACT_CARD);
                break;
            case REQUEST_CONTACT_CARD:
                StringBuilder card = new StringBuilder();
                List<String> names = data.getStringArrayListExtra("vnd.android.cursor.item/name");
                List<String> numbers = data.getStringArrayListExtra("vnd.android.cursor.item/phone_v2");
                for (int i = 0; names != null && i < names.size(); i++) {
                    card.append(getString(R.string.card_forward_name, names.get(i)));
                }
                for (int i = 0; numbers != null && i < numbers.size(); i++) {
                    card.append(getString(R.string.card_forward_number, numbers.get(i)));
                }
                insertText(card);
                break;
            case REQUEST_PICTURE:
                ArrayList<PhotoItem> photos = data.getParcelableArrayListExtra("photo_selected_args");
                sendPhotos(photos, null, data.getBooleanExtra("photo_send_origin", false));
                break;
            case REQUEST_TAKE_PHOTO:
                sendPhotos(null, TempFileProvider.getTempFile(this).getPath(), false);
                break;
            case REQUEST_FESTIVAL:
                mIsFestivalMessage = true;
                insertText(data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
                break;
            default:
                break;
        }
    }

    /** Sends the picked pictures, or the one photo file, as MMS to the recipients at once. */
    private void sendPhotos(ArrayList<PhotoItem> photos, String file, boolean original) {
        List<String> recipients = getRecipients();
        if (recipients.isEmpty()) {
            Toast.makeText(this, R.string.no_recipient, Toast.LENGTH_SHORT).show();
            return;
        }
        String[] addresses = recipients.toArray(new String[0]);
        final long threadId = getThreadId() > 0 ? getThreadId()
                : MmsSmsProviderUris.getOrCreateThreadId(this, addresses);
        WorkingMessage.MessageStatusListener listener = new WorkingMessage.MessageStatusListener() {
            public void onMessageSent() {
                onMessageQueued(threadId);
            }
        };
        if (photos != null) {
            SnapMessageSender.sendFilesMessage(photos, threadId, addresses, listener, original, -1);
        } else {
            SnapMessageSender.sendFileMessage(file, threadId, addresses, listener, original, -1);
        }
    }

    /** The text a recipient gets: its nickname and blessing in place of their markers. */
    private String textFor(String recipient, String text) {
        if (text.indexOf(SmileyParser.NICKNAME_CHAR) >= 0) {
            String nickName = NickNameUtils.getNickNameFromDB(this, recipient);
            if (TextUtils.isEmpty(nickName)) {
                nickName = Contact.get(recipient).load(true, false).getName();
            }
            text = text.replace(String.valueOf(SmileyParser.NICKNAME_CHAR), nickName);
        }
        if (text.indexOf(SmileyParser.BLESSINGMESSAGE_CHAR) >= 0) {
            String blessing = NickNameUtils.getBlessingMessageFromDB(this, recipient);
            text = text.replace(String.valueOf(SmileyParser.BLESSINGMESSAGE_CHAR), blessing == null ? "" : blessing);
        }
        return text;
    }

    /**
     * Queues the editor's text for the recipients, and sends the picture with it, refusing a
     * message without recipients or without text or picture. A message with a time to send waits
     * in the queue until an alarm at that time asks the transport to send it. Returns whether it
     * was queued.
     */
    protected boolean sendMessage() {
        List<String> recipients = getRecipients();
        String text = mTextEditor.getText().toString();
        if (recipients.isEmpty()) {
            Toast.makeText(this, R.string.no_recipient, Toast.LENGTH_SHORT).show();
            return false;
        }
        String picture = mPicture;
        if (picture != null) {
            // The picture's send tells onMessageQueued; a text with it goes as an SMS.
            mPicture = null;
            sendPhotos(null, picture, false);
            if (TextUtils.getTrimmedLength(text) == 0) {
                return true;
            }
        } else if (TextUtils.getTrimmedLength(text) == 0) {
            Toast.makeText(this, R.string.empty_message, Toast.LENGTH_SHORT).show();
            return false;
        }
        long threadId = getThreadId();
        long timeToSend = mWorkingMessage.getTimeToSend();
        Uri queued = Uri.withAppendedPath(SmsProviderContract.CONTENT_URI, "queued");
        Uri uri = null;
        for (String recipient : recipients) {
            ContentValues values = new ContentValues();
            values.put("address", recipient);
            values.put("body", textFor(recipient, text));
            values.put("read", 1);
            values.put("seen", 1);
            values.put("timed", timeToSend);
            if (threadId > 0) {
                values.put("thread_id", threadId);
            } else {
                values.put("addresses", TextUtils.join(",", recipients));
            }
            uri = getContentResolver().insert(queued, values);
            if (threadId <= 0 && uri != null) {
                threadId = MessageUtils.getThreadId(this, uri);
            }
            if (mIsFestivalMessage) {
                long id = NickNameUtils.getIdByAddress(this, recipient);
                if (id < 0) {
                    NickNameUtils.insertLastSentTimeToDb(this, recipient, System.currentTimeMillis());
                } else {
                    NickNameUtils.updateLastSentTimeInDb(this, id, System.currentTimeMillis());
                }
            }
        }
        Intent send = new Intent(SmsReceiverService.ACTION_SEND_MESSAGE, uri, this, SmsReceiver.class);
        if (timeToSend > 0) {
            ((AlarmManager) getSystemService(ALARM_SERVICE)).setExact(AlarmManager.RTC_WAKEUP, timeToSend,
                    PendingIntent.getBroadcast(this, 0, send, 0));
            mWorkingMessage.setTimeToSend(0);
        } else {
            sendBroadcast(send);
        }
        mTextEditor.setText("");
        if (picture == null) {
            onMessageQueued(threadId);
        }
        return true;
    }
}
