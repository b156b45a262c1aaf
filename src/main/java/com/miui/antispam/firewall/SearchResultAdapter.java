/*
 * Extends the log list adapter to fill search result rows. The sender title prefers a contact name
 * over the formatted address, and a badge shows either the unread count or the total count. The
 * time and body come from later cursor columns, and encoded bodies are decoded by their charset.
 */
package com.miui.antispam.firewall;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;

import com.google.android.mms.pdu.EncodedStringValue;
import com.google.android.mms.pdu.PduPersister;
import com.miui.mmslite.R;

public final class SearchResultAdapter extends LogCursorAdapter {
	public SearchResultAdapter(Context context) {
		super(context);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		super.bindView(view, context, cursor);
		LogItemHolder holder = (LogItemHolder) view.getTag();
		String address = MessageTextUtils.getColumnString(cursor, 1);
		// Rows with an empty address keep only what the base adapter bound.
		if (!TextUtils.isEmpty(address)) {
			String displayAddress = MessageTextUtils.getDisplayAddress(mContext, address);
			// The raw address is tagged on the title view before the name lookup, which receives
			// that same view.
			holder.title.setTag(address);
			Pair contactName = mSession.queryNameAndTag(holder.title, null, address);
			holder.title.setText(displayAddress);
			if (contactName != null && !TextUtils.isEmpty((CharSequence) contactName.first)) {
				holder.title.setText((CharSequence) contactName.first);
			}
			// Badges and title style are reset first because views are recycled between rows.
			holder.count.setVisibility(View.GONE);
			holder.unreadCount.setVisibility(View.GONE);
			holder.title.setTextAppearance(mContext, R.style.V5_TextAppearance_List_Primary);
			long count = cursor.getLong(3);
			long unreadCount = cursor.getLong(4);
			// Unread takes priority: unread 2 highlights the title and shows "2"; unread 0 with
			// count 3 shows the log_count text for 3; count 1 shows no badge.
			if (unreadCount > 0) {
				holder.count.setVisibility(View.GONE);
				holder.title.setTextAppearance(mContext, R.style.TextAppearance_List_Primary_Highlight);
				holder.unreadCount.setVisibility(View.VISIBLE);
				holder.unreadCount.setText(String.valueOf(unreadCount));
			} else if (count > 1) {
				holder.unreadCount.setVisibility(View.GONE);
				holder.count.setVisibility(View.VISIBLE);
				holder.count.setText(mContext.getResources().getString(R.string.log_count, new Object[] { Long.valueOf(count) }));
			}
			String time = MessageTextUtils.formatTime(mContext, cursor, 2, true);
			holder.time.setText(time);
			String body = cursor.getString(5);
			if (!TextUtils.isEmpty(body)) {
				// A non-zero charset means the body has to be decoded
				int charset = cursor.getInt(6);
				if (charset != 0) {
					// The stored text is turned back into bytes and decoded with the stored
					// charset.
					body = new EncodedStringValue(charset, PduPersister.getBytes(body)).getString();
				}
			}
			// An empty body skips decoding and is set as it is.
			holder.body.setText(body);
		}
	}
}
