package com.android.mms.ui;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import ixtavex.android.app.ActionBarActivity;

import com.android.mms.transaction.SmsReceiver;
import com.android.mms.transaction.SmsReceiverService;
import com.miui.mmslite.R;
import com.xiaomi.mms.providers.SmsProviderContract;

import java.util.List;

/**
 * A screen with a message editor and its send button. Sending queues one SMS a recipient in the
 * app's store and asks the transport to send the queue.
 */
public abstract class MessageEditableActivityBase extends ActionBarActivity {
    protected EditText mTextEditor;
    protected View mSendButton;

    /** Finds the editor and the send button of the content view. */
    protected void initComposeViews() {
        mTextEditor = (EditText) findViewById(R.id.embedded_text_editor);
        mSendButton = findViewById(R.id.send_button);
        mSendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage();
            }
        });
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
        return getIntent().getBooleanExtra("is_festival_message", false);
    }

    /**
     * Queues the editor's text for the recipients, refusing a message without recipients or
     * without text. Returns whether it was queued.
     */
    protected boolean sendMessage() {
        List<String> recipients = getRecipients();
        String text = mTextEditor.getText().toString();
        if (recipients.isEmpty()) {
            Toast.makeText(this, R.string.no_recipient, Toast.LENGTH_SHORT).show();
            return false;
        }
        if (TextUtils.getTrimmedLength(text) == 0) {
            Toast.makeText(this, R.string.empty_message, Toast.LENGTH_SHORT).show();
            return false;
        }
        long threadId = getThreadId();
        Uri queued = Uri.withAppendedPath(SmsProviderContract.CONTENT_URI, "queued");
        for (String recipient : recipients) {
            ContentValues values = new ContentValues();
            values.put("address", recipient);
            values.put("body", text);
            values.put("read", 1);
            values.put("seen", 1);
            if (threadId > 0) {
                values.put("thread_id", threadId);
            } else {
                values.put("addresses", TextUtils.join(",", recipients));
            }
            Uri uri = getContentResolver().insert(queued, values);
            if (threadId <= 0 && uri != null) {
                threadId = MessageUtils.getThreadId(this, uri);
            }
        }
        sendBroadcast(new Intent(SmsReceiverService.ACTION_SEND_MESSAGE).setClass(this, SmsReceiver.class));
        mTextEditor.setText("");
        onMessageQueued(threadId);
        return true;
    }
}
