package com.android.mms.ui;

import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.miui.mmslite.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A new message: its recipients (separated by commas or semicolons) and its text. The text comes
 * from "sms_body" or the address's "?body=" part; the recipients from a smsto:/sms: address (up to
 * any "?") or "forward_number"; a forwarded picture's file from EXTRA_PICTURE. Once queued, the
 * message's conversation opens in its place.
 */
public class NewMessageActivity extends MessageEditableActivityBase {
    static final String EXTRA_PICTURE = "forwarded_picture";

    private EditText mRecipientsEditor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_message_activity);
        mRecipientsEditor = (EditText) findViewById(R.id.recipients_editor);
        initComposeViews();
        if (savedInstanceState == null) {
            mRecipientsEditor.setText(getIntentRecipients());
            String body = getIntent().getStringExtra("sms_body");
            if (body == null) {
                body = getUriBody();
            }
            if (body != null) {
                mTextEditor.setText(body);
            }
            String picture = getIntent().getStringExtra(EXTRA_PICTURE);
            if (picture != null) {
                mPicture = picture;
                ImageView view = (ImageView) findViewById(R.id.forwarded_picture);
                view.setImageBitmap(BitmapFactory.decodeFile(picture));
                view.setVisibility(View.VISIBLE);
            }
        }
    }

    private String getIntentRecipients() {
        Uri data = getIntent().getData();
        if (data != null && ("smsto".equals(data.getScheme()) || "sms".equals(data.getScheme()))) {
            String ssp = data.getEncodedSchemeSpecificPart();
            int query = ssp.indexOf('?');
            return Uri.decode(query < 0 ? ssp : ssp.substring(0, query));
        }
        String number = getIntent().getStringExtra("forward_number");
        return number == null ? "" : number;
    }

    private String getUriBody() {
        Uri data = getIntent().getData();
        if (data == null || !("smsto".equals(data.getScheme()) || "sms".equals(data.getScheme()))) {
            return null;
        }
        String ssp = data.getEncodedSchemeSpecificPart();
        int query = ssp.indexOf('?');
        return query < 0 ? null : Uri.parse("sms:/" + ssp.substring(query)).getQueryParameter("body");
    }

    @Override
    protected List<String> getRecipients() {
        List<String> recipients = new ArrayList<String>();
        for (String recipient : mRecipientsEditor.getText().toString().split("[,;]")) {
            if (!TextUtils.isEmpty(recipient.trim())) {
                recipients.add(recipient.trim());
            }
        }
        return recipients;
    }

    @Override
    protected void onMessageQueued(long threadId) {
        startActivity(ComposeMessageRouterActivity.createIntent(this, threadId));
        finish();
    }
}
