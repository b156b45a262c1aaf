/*
 * Background task that turns a list of picked photos into MMS messages with one batch insert,
 * reports every inserted URI to MessageActions, starts the MMS transaction service once, and then
 * notifies the listener on the UI thread.
 */
package com.xiaomi.photo.snap;

import android.content.ContentProviderResult;
import android.net.Uri;
import android.os.AsyncTask;

import com.android.mms.MmsApp;
import com.android.mms.data.WorkingMessage.MessageStatusListener;
import com.xiaomi.mms.transaction.Mx2MmsTransactionService;
import com.xiaomi.mms.utils.MessageActions;

import java.util.ArrayList;

final class BatchSendTask extends AsyncTask<Void, Void, Void> {

	/**
	 * Raw list passed unchanged to SnapMessageSender.buildMessages, which reads its entries as
	 * PhotoItem.
	 */
	final ArrayList images;
	final long threadId;
	final String[] addresses;
	final boolean keepOriginal;
	final int slotId;
	final MessageStatusListener listener;

	BatchSendTask(ArrayList images, long threadId, String[] addresses,
			boolean keepOriginal, int slotId, MessageStatusListener listener) {
		this.images = images;
		this.threadId = threadId;
		this.addresses = addresses;
		this.keepOriginal = keepOriginal;
		this.slotId = slotId;
		this.listener = listener;
	}

	@Override
	protected Void doInBackground(Void... params) {
		ContentProviderResult[] results = SnapMessageSender.buildMessages(
				images, threadId, addresses, keepOriginal, slotId);
		ArrayList<Uri> array = new ArrayList<Uri>();
		// URIs are collected in the same order as the insert results, one per photo.
		for (ContentProviderResult result : results) {
			array.add(result.uri);
		}
		MessageActions.onMessagesInserted(MmsApp.getApplication(), array,
				"com.xiaomi.mms.providers.MmsProvider", true);
		// Unlike SingleSendTask, no message URI is handed over; the service is only started.
		Mx2MmsTransactionService.start(MmsApp.getApplication());
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		listener.onMessageSent();
	}
}
