package com.android.mms.ui;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.android.mms.data.Contact;
import com.android.mms.data.Conversation;
import com.miui.mmslite.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The rows of a conversation list: each thread's recipients, snippet, date and unread count. In
 * composite mode the service providers' threads are folded into one first row, which stands for
 * them all.
 */
public class ConversationListAdapter extends CursorAdapter implements AbsListView.RecyclerListener {
    private final LayoutInflater mInflater;
    private boolean mSPMode;
    private boolean mCompositeMode;
    /** The service providers' threads, newest first, that the folded row sums up. */
    private Cursor mFoldedCursor;
    private Set<Long> mTimedThreads = new HashSet<Long>();

    public ConversationListAdapter(Context context, Cursor cursor) {
        super(context, cursor, false);
        mInflater = LayoutInflater.from(context);
    }

    /** The list of the service providers' threads itself, which never folds. */
    public void setSPMode() {
        mSPMode = true;
    }

    public void setCompositeMode(boolean compositeMode) {
        mCompositeMode = compositeMode && !mSPMode;
        notifyDataSetChanged();
    }

    public boolean isCompositeMode() {
        return mCompositeMode;
    }

    /** Gives the service providers' threads for the folded row; the old cursor is closed. */
    public void setFoldedCursor(Cursor cursor) {
        if (mFoldedCursor != null && mFoldedCursor != cursor) {
            mFoldedCursor.close();
        }
        mFoldedCursor = cursor;
        notifyDataSetChanged();
    }

    /** The threads that hold messages waiting for their time to be sent, which the rows mark. */
    public void setTimedThreads(Set<Long> threads) {
        mTimedThreads = threads;
        notifyDataSetChanged();
    }

    /** True for the position of the folded row of the service providers' threads. */
    public boolean isFoldedRow(int position) {
        return position == 0 && hasFoldedRow();
    }

    private boolean hasFoldedRow() {
        return mCompositeMode && mFoldedCursor != null && mFoldedCursor.getCount() > 0;
    }

    private int offset() {
        return hasFoldedRow() ? 1 : 0;
    }

    @Override
    public int getCount() {
        return super.getCount() + offset();
    }

    @Override
    public Object getItem(int position) {
        return isFoldedRow(position) ? mFoldedCursor : super.getItem(position - offset());
    }

    @Override
    public long getItemId(int position) {
        return isFoldedRow(position) ? -1 : super.getItemId(position - offset());
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return isFoldedRow(position) ? 1 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (!isFoldedRow(position)) {
            return super.getView(position - offset(), convertView, parent);
        }
        View view = convertView != null ? convertView : newView(mContext, mFoldedCursor, parent);
        bindFoldedRow(view);
        return view;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return mInflater.inflate(R.layout.conversation_list_item, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        Conversation conv = Conversation.from(context, cursor);
        bind(view, getDisplayName(conv), conv.getSnippet(), conv.getDate(), conv.getUnreadCount());
        view.findViewById(R.id.timed_indicator).setVisibility(mTimedThreads.contains(conv.getThreadId())
                ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.error_indicator).setVisibility(conv.hasError() ? View.VISIBLE : View.GONE);
    }

    /** The folded row: the newest snippet and date, and the unread messages of all the threads. */
    private void bindFoldedRow(View view) {
        int unread = 0;
        for (mFoldedCursor.moveToPosition(-1); mFoldedCursor.moveToNext(); ) {
            unread += mFoldedCursor.getInt(mFoldedCursor.getColumnIndexOrThrow("unread_count"));
        }
        mFoldedCursor.moveToFirst();
        Conversation newest = Conversation.from(mContext, mFoldedCursor);
        bind(view, mContext.getString(R.string.service_provider_messages), getDisplayName(newest) + ": "
                + emptyIfNull(newest.getSnippet()), newest.getDate(), unread);
        view.findViewById(R.id.timed_indicator).setVisibility(View.GONE);
        view.findViewById(R.id.error_indicator).setVisibility(View.GONE);
    }

    private void bind(View view, String name, String snippet, long date, int unread) {
        ((TextView) view.findViewById(R.id.from)).setText(name);
        ((TextView) view.findViewById(R.id.subject)).setText(snippet);
        ((TextView) view.findViewById(R.id.date)).setText(MessageUtils.getRelativeTimeStamp(mContext, date));
        TextView unreadView = (TextView) view.findViewById(R.id.unread_count);
        unreadView.setText(String.valueOf(unread));
        unreadView.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
    }

    /** The recipients as the list names them: each contact's name, else its number. */
    static String getDisplayName(Conversation conv) {
        List<String> names = new ArrayList<String>();
        for (Contact contact : conv.getRecipients()) {
            names.add(contact.getConverstaionShowName());
        }
        return TextUtils.join(", ", names);
    }

    private static String emptyIfNull(String s) {
        return s == null ? "" : s;
    }

    @Override
    public void onMovedToScrapHeap(View view) {
        // A scrapped row keeps no text of the thread it showed until it is bound again.
        ((TextView) view.findViewById(R.id.subject)).setText(null);
    }
}
