/*
 * Deletes the selected keyword rows when the delete dialog is confirmed. One provider delete per
 * id is queued in the activity's shared operation batch, which is flushed in chunks, and the
 * action mode is closed afterwards.
 */
package com.miui.antispam.firewall;

import android.content.ContentProviderOperation;
import android.content.DialogInterface;
import android.net.Uri;
import android.view.ActionMode;

import java.util.HashSet;
import java.util.Iterator;

class KeywordDeleteListener implements DialogInterface.OnClickListener {
	final KeywordEditModeListener owner;
	final HashSet selectedIds;
	final ActionMode mode;

	KeywordDeleteListener(KeywordEditModeListener owner, HashSet selectedIds, ActionMode mode) {
		this.owner = owner;
		this.selectedIds = selectedIds;
		this.mode = mode;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Iterator iterator = selectedIds.iterator();
		long id;
		Uri uri;
		ContentProviderOperation.Builder builder;
		while (iterator.hasNext()) {
			// Each element must be a boxed Long row id, or the cast throws ClassCastException.
			id = ((Long) iterator.next()).longValue();
			uri = mifx.miui.provider.FilterDataUris.CONTENT_URI;
			// The id is appended as the last path segment, so each operation targets a single row.
			uri = Uri.withAppendedPath(uri, String.valueOf(id));
			builder = ContentProviderOperation.newDelete(uri);
			owner.activity.mOperationBatch.add(builder.build());
			// Apply in chunks so the pending batch stays small
			if (owner.activity.mOperationBatch.size() > 100) {
				owner.activity.mOperationBatch.execute();
			}
		}
		// Applies the leftover operations. execute empties the batch, so 250 ids are applied as 101,
		// then 101, then 48 here.
		if (owner.activity.mOperationBatch.size() > 0) {
			owner.activity.mOperationBatch.execute();
		}
		// Also reached when selectedIds is empty, in which case nothing is queued or executed.
		mode.finish();
	}
}
