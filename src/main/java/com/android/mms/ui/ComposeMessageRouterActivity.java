package com.android.mms.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * The one entry to a conversation from elsewhere: it hands the intent (extra "thread_id", and an
 * optional "sms:/conversation?select_id=N" naming a message, negative for MMS) to the screen that
 * shows the thread, or to a new message when there is no thread yet.
 */
public class ComposeMessageRouterActivity extends Activity {

    public static Intent createIntent(Context context, long threadId) {
        return new Intent(context, ComposeMessageRouterActivity.class).putExtra("thread_id", threadId);
    }

    public static void route(Activity activity, Intent intent) {
        Intent target = new Intent(intent);
        target.setClass(activity, intent.getLongExtra("thread_id", 0) > 0
                ? SingleRecipientConversationActivity.class : NewMessageActivity.class);
        activity.startActivity(target);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        route(this, getIntent());
        finish();
    }
}
