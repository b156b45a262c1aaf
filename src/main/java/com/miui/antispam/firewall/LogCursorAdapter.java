package com.miui.antispam.firewall;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CursorAdapter;

import com.miui.mmslite.R;

import java.util.HashSet;

/**
 * Rows of the blocked-message log, each tagged with its LogItemHolder, with check boxes in check
 * mode; names are looked up by a firewall session, paused while the log is not shown.
 */
public class LogCursorAdapter extends CursorAdapter {
    protected final Context mContext;
    protected final FirewallSession mSession;
    private boolean mCheckMode;
    private HashSet<Long> mCheckedIds = new HashSet<Long>();

    public LogCursorAdapter(Context context) {
        super(context, null, false);
        mContext = context;
        mSession = new FirewallSession(context);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.fw_log_listitem, parent, false);
        view.setTag(new LogItemHolder(view));
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        CheckBox checkBox = (CheckBox) view.findViewById(android.R.id.checkbox);
        checkBox.setVisibility(mCheckMode ? View.VISIBLE : View.GONE);
        checkBox.setChecked(mCheckedIds.contains(cursor.getLong(0)));
    }

    /** Resumes the name lookups and binds the rows again. */
    public void refresh() {
        mSession.mPaused = false;
        mSession.requestLoading();
        notifyDataSetChanged();
    }

    /** Pauses the name lookups while the log is not shown. */
    public void clear() {
        mSession.mPaused = true;
    }

    public void enterCheckMode() {
        mCheckMode = true;
        notifyDataSetChanged();
    }

    public void exitCheckMode() {
        mCheckMode = false;
        mCheckedIds = new HashSet<Long>();
        notifyDataSetChanged();
    }

    public HashSet<Long> getCheckedIds() {
        return mCheckedIds;
    }

    public void setCheckedItem(HashSet<Long> checkedIds) {
        mCheckedIds = checkedIds == null ? new HashSet<Long>() : checkedIds;
        notifyDataSetChanged();
    }
}
