/*
 * Downloads a shared audio file for a stored message, then records the new file name on the
 * message's attachment and updates the message flags. Callers use asyncDownloadFile, which packs
 * the share id, SIM index and message URI into an intent and starts this IntentService. Each
 * intent is then handled on the service's worker thread by onHandleIntent, which loads the
 * message, downloads the file, saves the attachment and applies flags.
 */
package com.android.mms.service;

import android.app.IntentService;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import ixtavex.android.provider.MessageContract;

import com.android.mms.audio.AudioHelper;
import com.xiaomi.mms.data.MmsMessage;
import com.xiaomi.mms.mx.data.Attachment;
import com.xiaomi.mms.utils.MessageActions;
import com.xiaomi.mms.utils.MessageLoader;
import com.xiaomi.mms.utils.MiCloudRichMediaDownloader;
import com.xiaomi.mms.utils.TransmissionProgressListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadFileService extends IntentService {

	public DownloadFileService() {
		super("DownloadFileService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String shareId = intent.getStringExtra("shareId");
		int simIndex = intent.getIntExtra("simIndex", -1);
		Uri uri = Uri.parse(intent.getStringExtra("uri"));
		// The name is the current time in milliseconds plus ".amr", so downloadFile normally finds
		// no existing file and starts a download.
		String fName = System.currentTimeMillis() + ".amr";
		String fPath = AudioHelper.getAudioDir() + "/" + fName;
		// The message id is the URI's last path segment, and parseId throws if that segment is not
		// numeric.
		long msgId = ContentUris.parseId(uri);
		MmsMessage message = loadMessageByMsgId(msgId);
		if(message == null){
			return;
		}
		Attachment attachment = message.getAttachment();
		if(attachment == null){
			return;
		}
		// The attachment id goes to the progress listener, and the file name is stored on the
		// attachment after the download call returns.
		downloadFile(shareId, simIndex, fPath, attachment.attId);
		attachment.filename = fName;
		List<Attachment> list = new ArrayList<Attachment>();
		list.add(attachment);
		MessageLoader.saveAttachments(getApplicationContext(), uri, list);
		// update db merge part flag
		Uri updatedUri = ContentUris.withAppendedId(
				MessageContract.CONTENT_URI, msgId).buildUpon()
				.appendQueryParameter("blocked_flag", "2").build();
		// The flags are applied to a MessageContract URI that carries blocked_flag=2, not to the
		// incoming URI.
		MessageActions.applyFlags(getApplicationContext(), updatedUri,
				65537);
	}

	private MmsMessage loadMessageByMsgId(long msgId) {
		MmsMessage ret = MessageLoader.loadMessageById(getApplicationContext(), msgId);
		// If the normal lookup finds nothing, the lookup is retried with blocked_flag=1 on the
		// query.
		if (ret == null) {
			Uri uri = MessageContract.CONTENT_URI.buildUpon()
					.appendQueryParameter("blocked_flag", "1").build();
			ret = MessageLoader.queryMessage(getApplicationContext(), uri, msgId);
		}
		return ret;
	}

	private void downloadFile(String shareId, int simIndex, String path, long attId){
		File file = new File(path);
		// An existing file at the path is kept, and no download is made.
		if(!file.exists()){
			MiCloudRichMediaDownloader.download(shareId, file, simIndex,
					new TransmissionProgressListener(getApplicationContext(),
							attId));
		}
	}
	
	/**
	 * @param uri: uri of the sms message
	 */
	public static void asyncDownloadFile(Context context, String shareId, int simIndex, Uri uri){
		Intent intent = new Intent(context, DownloadFileService.class);
		intent.putExtra("shareId", shareId);
		intent.putExtra("simIndex", simIndex);
		// The URI is sent as a string and parsed back in onHandleIntent.
		intent.putExtra("uri", uri.toString());
		context.startService(intent);
	}
	
}
