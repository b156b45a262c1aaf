/*
 * Builds outgoing MMS messages that carry a picture and queues them. Both public entry points only
 * start a SingleSendTask or a BatchSendTask on pool zero. Those tasks call back into buildMessage
 * or buildMessages off the UI thread, insert the results and start sending. buildMessage fills an
 * MmsMessage with the thread, time, SIM, attachment, id and a joined address list.
 */
package com.xiaomi.photo.snap;

import android.content.ContentProviderResult;
import android.net.Uri;

import com.android.mms.MmsApp;
import com.android.mms.data.WorkingMessage.MessageStatusListener;
import com.google.android.mms.pdu.EncodedStringValue;
import com.google.android.mms.pdu.PduPersister;
import com.xiaomi.channel.tools.AsyncTaskUtils;
import com.xiaomi.mms.data.MmsMessage;
import com.xiaomi.mms.app.cache.DisplayConfig;
import com.xiaomi.mms.mx.prefs.PrefsHelper;
import com.xiaomi.mms.providers.SelectionUtils;
import com.xiaomi.mms.utils.AttachmentUtils;
import com.xiaomi.mms.utils.MessageLoader;
import com.xiaomi.photo.picker.PhotoItem;
import mifx.miui.msim.manager.SimHelper;
import mifx.miui.msim.manager.SimManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SnapMessageSender {

	public static void sendFileMessage(String filePath, long threadId,
			String[] cellPhoneNumbers, MessageStatusListener listener,
			boolean cropedImage, int subId) {

		// cropedImage becomes the task's keepOriginal flag and finally buildMessage's
		// originalImage; subId is passed on as a slot id.
		AsyncTaskUtils.executeOnPoolZero(new SingleSendTask(filePath, threadId,
				cellPhoneNumbers, cropedImage, subId, listener), (Void[]) null);
	}

	public static void sendFilesMessage(ArrayList<PhotoItem> photoItems,
			long threadId, String[] cellPhoneNumbers,
			MessageStatusListener listener, boolean cropedImage, int subId) {

		AsyncTaskUtils.executeOnPoolZero(new BatchSendTask(photoItems,
				threadId, cellPhoneNumbers, cropedImage, subId, listener), (Void[]) null);
	}

	static ContentProviderResult[] buildMessages(
			ArrayList<PhotoItem> photoItems, long threadId,
			String[] cellPhoneNumbers, boolean cropedImage, int subId) {

		// One message per photo, in list order, all inserted by a single insertMessages call.
		List<MmsMessage> messages = new ArrayList<>();
		for (PhotoItem item : photoItems) {
			messages.add(buildMessage(item.getFilePath(), threadId,
					cellPhoneNumbers, cropedImage, subId));
		}
		return MessageLoader.insertMessages(MmsApp.getApplication(),
				messages);
	}

	static MmsMessage buildMessage(String filePath, long threadId,
			String[] cellPhoneNumbers, boolean originalImage, int slotId) {

		File file = new File(filePath);
		int subId = getSimId(slotId);
		MmsMessage message = new MmsMessage();
		message.setThreadId(threadId);
		// Dates are stored in seconds.
		message.setDate(System.currentTimeMillis() / 1000);
		message.setDateSent(System.currentTimeMillis() / 1000);
		message.setType(128);
		message.setMessageClass(String.valueOf(2));
		message.setSimId(subId);
		message.setAttachment(AttachmentUtils.createAttachment(
				DisplayConfig.getApplication(), Uri.fromFile(file),
				originalImage));
		message.setMessageId(PrefsHelper.encodeKey(message.getKey(), true));
		message.setStatus(3);

		EncodedStringValue[] encodedValues = EncodedStringValue
				.encodeStrings(cellPhoneNumbers);
		// Each number is encoded, turned back into an ISO string, passed through
		// removeSpaceForAddress and joined with commas. A comma goes before every number but the
		// first, so two numbers A and B give "A,B".
		StringBuilder builder = new StringBuilder();
		for (EncodedStringValue value : encodedValues) {
			String cellPhoneNumber = PduPersister.toIsoString(value.getTextString());
			if (builder.length() > 0) {
				builder.append(",");
			}
			
			builder.append(SelectionUtils.removeSpaceForAddress(cellPhoneNumber));
		}
		message.setAddress(builder.toString());
		return message;
	}

	private static int getSimId(int slotId) {
		int subId;
		// Slot -1 maps to SIM id 0; any other slot is looked up in the SimManager.
		if (slotId != -1) {
			SimManager simManager = SimHelper.getSimManager(
					DisplayConfig.getApplication());
			subId = simManager.getSimIdBySlotId(slotId);
		} else {
			subId = 0;
		}
		return subId;
	}

}
