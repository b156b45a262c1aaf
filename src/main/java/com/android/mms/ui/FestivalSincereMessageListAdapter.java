/*
 * Backs the message list with a cursor over the local sinceremessage table, loaded off the main
 * thread, and keeps the display order in mOrder so the rows can be shuffled without a new query.
 * getCount, getItem and getView all go through mOrder, so displayed position p shows cursor row
 * mOrder.get(p). Each bound row shows the message body and, when popularity is on, a popularity
 * label, and it asks the popularity loader for a new value when the stored one is stale. The
 * activity drives the adapter through setTypeId, setShowPopularity and requery.
 */
package com.android.mms.ui;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.android.mms.data.FestivalDatabase;
import com.miui.mmslite.R;
import com.xiaomi.channel.tools.AsyncTaskUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

public class FestivalSincereMessageListAdapter extends CursorAdapter {
    private static final boolean LOCAL_DEBUG = false;
    private static final String TAG = "FestivalSincereMessageListAdapter";

    /**
     * A popularity at or below this value shows the fresh text instead of the count.
     */
    private static final int SINCERE_MESSAGE_POPULARITY_FRESH_NUMBER = 100;
    /**
     * Two hours in seconds; ptime and the current time are both compared in seconds.
     */
    private static final int SINCERE_MESSAGE_POPULARITY_UPDATE_INTERVAL = 60 * 60 * 2;

    FestivalSincereMessageListActivity mActivity;
    private LayoutInflater mInflater;
    // Display order of the cursor rows; shuffle() permutes it
    ArrayList<Integer> mOrder = new ArrayList<Integer>();
    int mTypeId;
    private boolean mShowPopularity = false;

    private AsyncTask<Void, Void, Cursor> mLoadMessageTask = null;
    /**
     * Message ids already requested for popularity during this adapter's life, so rows that rebind
     * do not ask again.
     */
    private HashSet<Integer> mPopularityQuerySet = new HashSet<Integer>();
    public FestivalSincereMessageListAdapter(FestivalSincereMessageListActivity suwLiteCollectorListActivity, int typeId) {
        super(suwLiteCollectorListActivity, null);
        mActivity = suwLiteCollectorListActivity;
        mTypeId = typeId;
        mInflater = (LayoutInflater)mActivity.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setTypeId(int typeId) {
        mTypeId = typeId;
    }

    public void loadMessagesAysnc() {
        mLoadMessageTask = new AsyncTask<Void, Void, Cursor>() {
            @Override
            protected Cursor doInBackground(Void... params) {
                final FestivalDatabase db = FestivalDatabase.getInstance();
                final int maxMessageId = db.getSincereMessageMarkerForQuery(mTypeId);
                // Type id -1 selects every row. Any other id is matched as a |id| token in the
                // type column, so id 3 matches '|2|3|', and only messages whose id is above the
                // value returned by getSincereMessageMarkerForQuery are kept.
                String selection = (mTypeId == -1) ? null : "type like '%|"  + mTypeId + "|%' and message_id > " + maxMessageId;
                try {
                    return db.query("sinceremessage", new String[] {
                            "_id", "message_id", "type", "text", "tag", "name", "popularity", "ptime"
                    }, selection, null, null, null, null);
                } catch (SQLiteDatabaseCorruptException e) {
                    // onPostExecute shows the corruption toast for a null cursor.
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Cursor cursor) {
                if (!mActivity.isFinishing()) {
                    // A new cursor resets the order to 0..n-1, which drops any shuffle. A null
                    // cursor, from a corrupt database, leaves the order empty, so the count is 0.
                    mOrder.clear();
                    if (cursor != null) {
                        for (int i=0; i<cursor.getCount(); i++) {
                            mOrder.add(i);
                        }
                    } else {
                        Toast.makeText(mActivity, R.string.database_corruption,
                                Toast.LENGTH_LONG).show();
                    }
                    changeCursor(cursor);
                    notifyDataSetChanged();
                } else if (cursor != null) {
                    cursor.close();
                }
            }
        };
        AsyncTaskUtils.executeOnPoolOne(mLoadMessageTask);
    }

    public void requery() {
        // The query itself runs on a worker thread and handles corruption there; this catch covers
        // only what is thrown while the task is being started.
        try {
            loadMessagesAysnc();
        } catch (SQLiteDatabaseCorruptException e) {
            Toast.makeText(mActivity, R.string.database_corruption,
                    Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public Object getItem(int position) {
        // Positions past the order list return null, for example a stale visible position after
        // the data shrank; callers treat null as no message.
        if (position >= mOrder.size()) {
            return null;
        }
        return super.getItem(mOrder.get(position));
    }

    @Override
    public int getCount() {
        return mOrder.size();
    }

    // Map the displayed position through the shuffled order, as getItem() does
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return super.getView(mOrder.get(position), convertView, parent);
    }

    public SincereMessageItem getSincereMessageItem(int position) {
        return getSincereMessageItem((Cursor)getItem(position));      
    }
    
    /**
     * Reads the cursor's current row, so the cursor must already be positioned, as
     * CursorAdapter.getItem leaves it; a null cursor gives null.
     */
    public static SincereMessageItem getSincereMessageItem(Cursor c) {
        if (c == null) {
            return null;
        }
        SincereMessageItem item = new SincereMessageItem();
        item.setId(c.getInt(c.getColumnIndex("message_id")));
        item.setMessageId(c.getInt(c.getColumnIndex("message_id")));
        item.setType(c.getString(c.getColumnIndex("type")));
        item.setBody(c.getString(c.getColumnIndex("text")));
        item.setTag(c.getString(c.getColumnIndex("tag")));
        item.setName(c.getString(c.getColumnIndex("name")));
        item.setPopularity(c.getInt(c.getColumnIndex("popularity")));
        item.setPTime(c.getInt(c.getColumnIndex("ptime")));
        return item;
    }

    public String getItemSincereMessage(int position) {
        SincereMessageItem item = getSincereMessageItem(position);
        return item == null ? null : item.getBody();
    }

    public int getItemMessageId(int position) {
        SincereMessageItem item = getSincereMessageItem(position);
        // 0 stands for no message at that position.
        return item == null ? 0 : item.getMessageId();
    }
    /**
     * Permutes only the display order; the cursor is untouched, and the next load restores the
     * natural order.
     */
    public void shuffle() {
        Collections.shuffle(mOrder);
        notifyDataSetChanged();
    }

    protected void close() {
        changeCursor(null);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Each row keeps a holder in its tag, so bindView does not have to look up its child views
        // again.
        View view = mInflater.inflate(R.layout.festival_sinceremessage_list_item, null, false);
        SincereMessageViewHolder holder = new SincereMessageViewHolder();
        holder.bodyView = (TextView)view.findViewById(R.id.body);
        holder.popularityView = (TextView)view.findViewById(R.id.popularity);
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // CursorAdapter has already moved the cursor to the row being bound.
        SincereMessageItem item = getSincereMessageItem(cursor);
        SincereMessageViewHolder holder = (SincereMessageViewHolder)view.getTag();
        holder.bodyView.setText(item.getBody());
        
        if (isShowPopularity()){
            holder.popularityView.setVisibility(View.VISIBLE);
            String popularityText = context.getString(R.string.sincere_message_popularity_fresh);
            // Example: a popularity of 100 shows the fresh text, while 101 shows the formatted
            // count.
            if (item.getPopularity() > SINCERE_MESSAGE_POPULARITY_FRESH_NUMBER) {
                popularityText = String.format(context.getString(R.string.sincere_message_popularity_format), item.getPopularity());
            }
            holder.popularityView.setText(popularityText);

            requestPopularity(item);
        } else {
            holder.popularityView.setVisibility(View.GONE);
        }
    }
    
    // Ask for a fresh popularity at most once per message, when the stored one is older than the interval
    public void requestPopularity(SincereMessageItem item) {
        // Example: with ptime 1000 and the 7200-second interval, the value is stale once the
        // current time passes 8200 seconds. An id joins the set only when the loader accepts the
        // request, so a refused request is tried again on the next bind.
        if (item != null && item.getMessageId() > 0 && isShowPopularity() && !mPopularityQuerySet.contains(item.getMessageId())
                && item.getPTime() + SINCERE_MESSAGE_POPULARITY_UPDATE_INTERVAL < (System.currentTimeMillis() / 1000)) {
            if (SincereMessagePopularityLoader.getInstance().request(mActivity, item.getMessageId())) {
                mPopularityQuerySet.add(item.getMessageId());
            }
        }
    }
    
    public boolean isShowPopularity() {
        return mShowPopularity;
    }
    public void setShowPopularity(boolean showPopularity) {
        mShowPopularity = showPopularity;
    }
    public static class SincereMessageViewHolder {
        TextView bodyView;
        TextView popularityView;
    }
}
