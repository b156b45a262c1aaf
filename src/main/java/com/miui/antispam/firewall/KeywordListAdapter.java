/*
 * Binds keyword rows from a cursor into list items and, in multi-select mode, shows a checkbox
 * that reflects a set of checked row ids. The owning list maps positions to ids through this
 * adapter. The mode and the check state are pushed in from outside through two setters.
 */
package com.miui.antispam.firewall;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ResourceCursorAdapter;

import com.android.mms.util.EditableListView;
import com.miui.mmslite.R;

import java.util.HashSet;

final class KeywordListAdapter extends ResourceCursorAdapter implements EditableListView.EditableListIdMapper {
	final KeywordListActivity activity;
	private HashSet<Long> mCheckedIds = new HashSet<Long>();
	private boolean multiSelect = false;

	public KeywordListAdapter(KeywordListActivity activity, Context context) {
		// Starts with no cursor and auto-requery off, so no rows appear until a cursor is
		// supplied.
		super(context, R.layout.fw_keyword_listitem, null, false);
		this.activity = activity;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		ViewHolder holder = (ViewHolder) view.getTag();
		// Column 1 holds the keyword text and column 0 the row id used for the check state.
		String keyword = cursor.getString(1);
		holder.text.setText(keyword);
		// Recycled views keep their old checkbox state, so it is reset on every bind.
		holder.checkbox.setVisibility(View.GONE);
		if (multiSelect) {
			holder.checkbox.setVisibility(View.VISIBLE);
			holder.checkbox.setChecked(mCheckedIds.contains(Long.valueOf(cursor.getLong(0))));
		}
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = super.newView(context, cursor, parent);
		// The holder is stored as the view's tag so bindView can reach its child views without
		// lookups.
		ViewHolder holder = new ViewHolder(view);
		view.setTag(holder);
		return view;
	}

	/**
	 * Takes effect only when rows are next bound; nothing is redrawn here.
	 */
	public void setMultiSelect(boolean multiSelect) {
		this.multiSelect = multiSelect;
	}

	public void setCheckedItem(HashSet<Long> checkedIds) {
		if (checkedIds == null) {
			mCheckedIds = new HashSet<Long>();
			return;
		}
		// The caller's set is kept by reference, so later changes to it show on the next bind;
		// null becomes a fresh empty set so bindView never sees null.
		mCheckedIds = checkedIds;
	}

	@Override
	public long mapPositionToId(int position) {
		// For a cursor adapter this is the row's _id value.
		return getItemId(position);
	}
}
