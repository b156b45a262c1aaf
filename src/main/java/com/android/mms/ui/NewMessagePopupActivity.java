package com.android.mms.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.miui.mmslite.R;

import java.lang.ref.WeakReference;

/**
 * The popup of a message just received: its sender ("from") and text ("body"), with a button
 * that opens its conversation (the thread of the message the data URI names) and one that
 * closes it.
 */
public class NewMessagePopupActivity extends Activity {
    private static WeakReference<NewMessagePopupActivity> sShowing;

    /** Closes the popup that is showing, if any. */
    public static void dismiss() {
        NewMessagePopupActivity popup = sShowing == null ? null : sShowing.get();
        if (popup != null) {
            popup.finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_message_popup);
        sShowing = new WeakReference<NewMessagePopupActivity>(this);
        showMessage();
        findViewById(R.id.view_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(ComposeMessageRouterActivity.createIntent(NewMessagePopupActivity.this, getIntent().getData() == null ? 0
                        : MessageUtils.getThreadId(NewMessagePopupActivity.this, getIntent().getData())));
                finish();
            }
        });
        findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /** A message received while the popup shows takes the place of the one it showed. */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        showMessage();
    }

    private void showMessage() {
        ((TextView) findViewById(R.id.from)).setText(getIntent().getStringExtra("from"));
        ((TextView) findViewById(R.id.text_view)).setText(getIntent().getStringExtra("body"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (sShowing != null && sShowing.get() == this) {
            sShowing = null;
        }
    }
}
