/*
 * Background task that builds one MMS from a file, inserts it, and reports the insert to
 * MessageActions. It then starts sending that message by its URI and notifies the listener on the
 * UI thread.
 */
package com.xiaomi.photo.snap;

import android.net.Uri;
import android.os.AsyncTask;

import com.android.mms.MmsApp;
import com.android.mms.data.WorkingMessage.MessageStatusListener;
import com.xiaomi.mms.data.MmsMessage;
import com.xiaomi.mms.transaction.Mx2MmsTransactionService;
import com.xiaomi.mms.utils.MessageActions;
import com.xiaomi.mms.utils.MessageLoader;

final class SingleSendTask extends AsyncTask<Void, Void, Void> {

	final String filePath;
	final long threadId;
	final String[] addresses;
	final boolean keepOriginal;
	final int slotId;
	final MessageStatusListener listener;

	SingleSendTask(String path, long threadId, String[] addresses,
			boolean keepOriginal, int slotId, MessageStatusListener listener) {
		super();
		this.filePath = path;
		this.threadId = threadId;
		this.addresses = addresses;
		this.keepOriginal = keepOriginal;
		this.slotId = slotId;
		this.listener = listener;
	}

	@Override
	protected Void doInBackground(Void... params) {
		MmsMessage message = SnapMessageSender.buildMessage(filePath, threadId,
				addresses, keepOriginal, slotId);
		Uri uri = MessageLoader.insertMessage(
				MmsApp.getApplication(), message);
		// Called even when the insert returned a null URI.
		MessageActions.onMessageInserted(MmsApp.getApplication(),
				uri, true);
		// Sending starts only for a message that was actually inserted.
		if (uri != null) {
			Mx2MmsTransactionService.startSend(MmsApp.getApplication(), uri);
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		// The listener is notified whether or not the insert succeeded.
		listener.onMessageSent();
	}
}
