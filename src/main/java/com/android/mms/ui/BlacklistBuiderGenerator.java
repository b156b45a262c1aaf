/*
 * Builds confirmation dialogs that add a number to, or remove it from, the blacklist, and runs the
 * chosen ContactUtils call on a background AsyncTask through AsyncTaskUtils.executeOnPoolOne. Each
 * task field is non-null from the moment its dialog is confirmed until its onPostExecute clears it
 * on the main thread, so the fields act as running flags. A second confirm while a task runs is
 * only logged. The add builder is also refused while a removal runs, so callers must handle a null
 * builder.
 */
package com.android.mms.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.Toast;

import ixtavex.android.app.AlertDialogBuilder;

import com.miui.mmslite.R;
import com.xiaomi.channel.tools.AsyncTaskUtils;
import com.xiaomi.mms.utils.log.LogHelper;

public class BlacklistBuiderGenerator {
	private static final String TAG = "BlacklistBuiderGenerator";
	/**
	 * Shared by every dialog built from the same instance, so two add dialogs cannot start
	 * overlapping tasks.
	 */
	AsyncTask<Void, Void, Void> mAddBlackListTask;
	AsyncTask<Void, Void, Void> mRemoveBlackListTask;

	public AlertDialogBuilder generateAddblackListBuider(final Context context,
			final String number) {
		AlertDialogBuilder builder = null;
		// While a removal is still pending, no add dialog is built: the user sees a toast and the
		// method returns null.
		if (this.mRemoveBlackListTask != null)
			Toast.makeText(context, R.string.toast_blacklist_restore_sms_hit, Toast.LENGTH_SHORT)
					.show();
		else {
			builder = new AlertDialogBuilder(context);
			builder.setTitle(R.string.add_blacklist)
					.setMessage(R.string.dlg_add_blacklist).setCancelable(true)
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// A confirm that arrives while the earlier add is still in
									// progress starts nothing and is only logged.
									if (mAddBlackListTask != null) {
										LogHelper
												.error(TAG,
														"add black list task is running");
									} else {
										mAddBlackListTask = new AsyncTask<Void, Void, Void>() {
											protected Void doInBackground(
													Void[] args) {
												ContactUtils.addToBlacklist(
														context, number);
												return null;
											}

											protected void onPostExecute(
													Void voidResult) {
												// Runs on the main thread after the blacklist write,
												// which re-enables the next add confirm.
												mAddBlackListTask = null;
											}
										};
										// The task takes no arguments, so it is given an empty
										// Void array.
										AsyncTaskUtils.executeOnPoolOne(
												mAddBlackListTask,
												new Void[0]);
									}
								}
							}).setNegativeButton(R.string.no, null);
		}
		return builder;
	}

	/**
	 * Unlike the add builder, this one is always built; the running check happens only when the
	 * user confirms.
	 */
	public AlertDialogBuilder generateRemoveblackListBuider(Context passContext,
			String passNumber) {
		final Context context = passContext;
		final String number = passNumber;
		AlertDialogBuilder builder = new AlertDialogBuilder(context);
		builder.setTitle(R.string.remove_blacklist)
				.setMessage(R.string.dlg_remove_blacklist).setCancelable(true)
				.setPositiveButton(R.string.dlg_remove_blacklist_ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (mRemoveBlackListTask != null) {
									LogHelper
											.error(TAG,
													"remove black list task is running");
								} else {
									mRemoveBlackListTask = new AsyncTask<Void, Void, Void>() {
										protected Void doInBackground(
												Void[] args) {
											ContactUtils.removeFromBlacklist(
													context, number);
											return null;
										}

										protected void onPostExecute(
												Void voidResult) {
											// Clearing this also lets generateAddblackListBuider
											// build dialogs again.
											mRemoveBlackListTask = null;
										}
									};
									AsyncTaskUtils.executeOnPoolOne(
											mRemoveBlackListTask, new Void[0]);
								}
							}
						}).setNegativeButton(R.string.no, null);
		return builder;
	}
}
