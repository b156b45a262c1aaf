/*
 * Opens the tapped conversation from the fragment's list. The row's cursor is read through the
 * fragment's list view and turned into a Conversation, and the compose screen for that thread is
 * started with a left-slide transition.
 */
package com.android.mms.ui;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;

import com.android.mms.data.Conversation;
import com.miui.mmslite.R;

class ConversationItemClickListener implements AdapterView.OnItemClickListener {

    /**
     * All state used on a click, meaning the list view, the activity and startActivity, is reached
     * through this fragment.
     */
    final ServiceProviderConversationFragment fragment;

    ConversationItemClickListener(ServiceProviderConversationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The last position is ignored; otherwise the thread id is read from the
        // cursor at the clicked position, not from the clicked view.
        if (position == fragment.mListView.getAdapter().getCount() - 1) {
            return;
        }
        Cursor cursor = (Cursor) fragment.mListView.getItemAtPosition(position);
        Conversation conv = Conversation.from(fragment.mActivity, cursor);
        long threadId = conv.getThreadId();

        Intent intent = ComposeMessageRouterActivity.createIntent(fragment.mActivity, threadId);
        fragment.startActivity(intent);
        // This follows startActivity so that the slide animations apply to the transition just
        // started.
        fragment.mActivity.overridePendingTransition(R.anim.slide_left_in,
                R.anim.slide_left_out);
    }

}
