/*
 * Sends a stored message either over the Mx2 channel or as MMS. sendMessage first rewrites the
 * message row (date, SIM id, timed, disable_merge_local_key) under a URI rebuilt on
 * MessageContract. It then looks up each recipient of the message's conversation in MxIdCache. If
 * every recipient has an entry, the message is marked Mx2 and handed to Mx2MmsTransactionService;
 * otherwise its id goes to sendAsMms.
 */
package com.android.mms.transaction;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import ixtavex.android.provider.MessageContract;

import com.android.mms.data.Contact;
import com.android.mms.data.Conversation;
import com.google.android.mms.util.SqliteWrapper;
import com.xiaomi.mms.data.MmsMessage;
import com.xiaomi.mms.data.MxIdCache;
import com.xiaomi.mms.data.MxIdCacheItem;
import com.xiaomi.mms.transaction.Mx2MmsTransactionService;
import com.xiaomi.mms.utils.MessageActions;
import com.xiaomi.mms.utils.MessageLoader;

import java.util.ArrayList;
import java.util.List;

import mifx.miui.msim.manager.SimHelper;

public class Mx2MessageSender implements MessageSender {
	private static final String TAG = "Mx2MessageSender";

	private final Context mContext;
	private Uri mMessageUri;
	private final int mSlotId;
	private final long mMessageSize;

	public Mx2MessageSender(Context context, Uri messageUri, long messageSize,
			int slotId) {
		mContext = context;
		mMessageUri = messageUri;
		mMessageSize = messageSize;
		mSlotId = slotId;

		// The check runs after the fields are assigned, so a null URI throws
		// IllegalArgumentException from the constructor.
		if (mMessageUri == null) {
			throw new IllegalArgumentException("Null message URI.");
		}
	}

	@Override
	public boolean sendMessage() {

		// update data
		int simId = SimHelper.getSimManager(mContext).getSimIdBySlotId(mSlotId);
		ContentValues contentValues = new ContentValues();
		MmsMessage mmsMsg = MessageLoader.loadMessageByUri(mContext, mMessageUri);
		long orginDate = mmsMsg.getDate();

		long now = System.currentTimeMillis();
		long msg_id = android.content.ContentUris.parseId(mMessageUri);
		// The id is moved under MessageContract.CONTENT_URI, and this URI is used by the update,
		// markAsMx2 and startSend that follow.
		mMessageUri = ContentUris.withAppendedId(
				MessageContract.CONTENT_URI, msg_id);
		// The date is refreshed only when the original is not -1, and it is split into seconds and
		// the remaining milliseconds: now=12345 gives date 12, date_ms_part 345.
		if (orginDate != -1) {
			contentValues.put("date", now / 1000L);
			contentValues.put("date_ms_part", now % 1000L);
		}
		contentValues.put("sim_id", simId);
		contentValues.put("timed", 0);
		contentValues.put("disable_merge_local_key", true);
		SqliteWrapper.update(mContext, mContext.getContentResolver(),
				mMessageUri, contentValues, null, null);

		
		boolean isAllRcpMx2User = true;
		List<String> mids = new ArrayList<String>();
		long threadId = mmsMsg.getThreadId();


		Conversation conv = Conversation.get(mContext, threadId);
		List<Contact> list = conv.getRecipients();
		// A recipient with no cache entry ends the loop and forces MMS. An entry without hasFlag3
		// keeps the Mx2 path but adds no mid.
		for(Contact c : list){
			MxIdCacheItem xioamiMx2Item = MxIdCache.query(mContext, c.getNumber());
			if( xioamiMx2Item != null ){
				if(xioamiMx2Item.hasFlag3()){
					mids.add(xioamiMx2Item.getMid());
				}
			}else {
				isAllRcpMx2User = false;
				break;
			}
		}
		
		if( isAllRcpMx2User ){
			MessageActions.markAsMx2(mContext, mMessageUri, true);
			Mx2MmsTransactionService.startSend(mContext, mMessageUri);
		}else {
			MessageActions.sendAsMms(mContext, msg_id);
		}
		
		// Returns true on both paths.
		return true;
	}

}
