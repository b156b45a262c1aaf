package com.android.mms.ui;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.mms.audio.AudioHelper;
import com.android.mms.audio.AudioItemAnimation;
import com.android.mms.audio.AudioItemCache;
import com.android.mms.audio.PlayingProgressView;
import com.android.mms.service.DownloadFileService;
import com.google.android.mms.MmsException;
import com.miui.mmslite.R;
import com.xiaomi.mms.utils.finance.card.FinanceCardManager;

import ixtavex.android.provider.MessageContract;

import java.io.File;

import mifx.miui.msim.manager.SimHelper;

/**
 * The messages of one conversation, oldest first: received ones on the left, sent ones on the
 * right with their state; a voice message shows its play button.
 */
public class MessageListAdapter extends CursorAdapter {
    /**
     * The columns of the mixed SMS and MMS list; column 0 tells which kind a row is, and several
     * names appear once for each kind.
     */
    static final String[] PROJECTION = new String[] {
            "transport_type",
            // sms columns
            "_id", "thread_id", "address", "body", "date", "date_sent", "read", "type", "status", "locked",
            "error_code", "timed", "mx_status", "block_type",
            // mms subject columns
            "sub", "sub_cs",
            // mms pdu columns
            "date", "date_sent", "read", "m_type", "msg_box", "d_rpt", "rr", "err_type", "locked", "ct_l", "ct_t",
            "m_size", "exp", "timed", "date_ms_part", "mx_status", "need_download",
            // synthetic columns
            "snippet", "preview_type", "preview_data_ts", "sim_id", "st", "block_type", "mx_type", "mx_extension",
            "mx_ex_field1", "mx_ex_field2", "mx_ex_field3"};

    /** Where each column of PROJECTION is. */
    public static class ColumnsMap {
        public final int mColumnMsgType = 0;
        public final int mColumnMsgId = 1;
        public final int mColumnThreadId = 2;
        public final int mColumnSmsAddress = 3;
        public final int mColumnSmsBody = 4;
        public final int mColumnSmsDate = 5;
        public final int mColumnSmsType = 8;
        public final int mColumnSmsStatus = 9;
        public final int mColumnSmsLocked = 10;
        public final int mColumnMmsSubject = 15;
        public final int mColumnMmsDate = 17;
        public final int mColumnMmsMessageType = 20;
        public final int mColumnMmsMessageBox = 21;
        public final int mColumnMmsLocked = 25;
        public final int mColumnMmsSnippet = 34;
        public final int mColumnMmsPreviewType = 35;
        public final int mColumnSimId = 37;
        public final int mColumnMxType = 40;
        public final int mColumnMx2Extension = 41;
        public final int mColumnMxExField1 = 42;
    }

    private final LayoutInflater mInflater;
    private final ColumnsMap mColumnsMap = new ColumnsMap();
    private final AudioItemCache mAudioItemCache = new AudioItemCache();
    /** The voice message being fetched to be played. */
    private long mFetchingAudioId;

    public MessageListAdapter(Context context, Cursor cursor) {
        super(context, cursor, false);
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = mInflater.inflate(R.layout.message_list_item, parent, false);
        // The row's cards (finance report, festival, year conclusion, welfare) for messages from
        // the finance number.
        view.setTag(new FinanceCardManager(context));
        return view;
    }

    /** The message of the row at position; null for a row of no known kind. */
    public MessageItem getMessageItem(int position) {
        Cursor cursor = (Cursor) getItem(position);
        try {
            return new MessageItem(mContext, cursor.getString(mColumnsMap.mColumnMsgType), cursor, mColumnsMap, true);
        } catch (MmsException e) {
            return null;
        }
    }

    /** The voice file of an audio message on the phone, or null while it is not fetched. */
    private static File audioFile(MessageItem item) {
        String name = item.getMx2Attachments().get(0).filename;
        File file = name == null ? null : new File(AudioHelper.getAudioDir(), name);
        return file != null && file.exists() ? file : null;
    }

    /**
     * Plays the voice message of the row; one not yet on the phone is fetched first, and played
     * when its row shows it fetched.
     */
    public void playAudio(View row, MessageItem item) {
        File file = audioFile(item);
        if (file == null) {
            mFetchingAudioId = item.getMsgId();
            DownloadFileService.asyncDownloadFile(mContext, item.getMx2Attachments().get(0).shareId,
                    SimHelper.getSimManager(mContext).getSlotIdBySimId(item.getSimId()),
                    ContentUris.withAppendedId(MessageContract.CONTENT_URI, item.getMsgId()));
            return;
        }
        mFetchingAudioId = 0;
        AudioItemAnimation animation = new AudioItemAnimation((ImageView) row.findViewById(R.id.playing_view),
                (TextView) row.findViewById(R.id.audio_text),
                (PlayingProgressView) row.findViewById(R.id.audio_progressView), mAudioItemCache);
        animation.setHandler(new Handler());
        mAudioItemCache.put(item.getMsgId(), animation);
        animation.play(item.getMsgId(), file.getPath());
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        MessageItem item = getMessageItem(cursor.getPosition());
        if (item == null) {
            view.setVisibility(View.GONE);
            return;
        }
        view.setVisibility(View.VISIBLE);
        boolean audio = AudioHelper.isAudioItem(item);
        view.findViewById(R.id.audio_item).setVisibility(audio ? View.VISIBLE : View.GONE);
        if (audio && item.getMsgId() == mFetchingAudioId && audioFile(item) != null) {
            playAudio(view, item);
        }
        ((LinearLayout) view).setGravity(item.isOutgoing() ? Gravity.RIGHT : Gravity.LEFT);
        TextView body = (TextView) view.findViewById(R.id.text_view);
        body.setAutoLinkMask(item.isLinksable() ? Linkify.ALL : 0);
        body.setText(item.getBody());
        final FinanceCardManager cards = (FinanceCardManager) view.getTag();
        if (FinanceCardManager.hasValidContact(item)) {
            cards.show(view, item);
            body.setVisibility(View.GONE);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cards.onItemClick();
                }
            });
        } else {
            cards.hide();
            body.setVisibility(View.VISIBLE);
            view.setOnClickListener(null);
            view.setClickable(false);
        }
        TextView state = (TextView) view.findViewById(R.id.date_view);
        if (item.isFailed()) {
            state.setText(R.string.message_failed);
        } else if (item.isSending()) {
            state.setText(R.string.message_sending);
        } else {
            state.setText(MessageUtils.getRelativeTimeStamp(context, item.getDisplayDate()));
        }
    }
}
