/*
 * Binds a cursor of couplet rows for one type to a list. A separate index list sets the display
 * order, so shuffling reorders rows without a new query. requery runs the query and resets the
 * order to 0..n-1 before swapping in the cursor. getCount, getItem and getItemFormatCouplet all
 * read through that order, and close drops the cursor.
 */
package com.android.mms.ui;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.android.mms.data.FestivalDatabase;
import com.miui.mmslite.R;
import com.xiaomi.mms.utils.festival.TextLayoutUtils;

import java.util.ArrayList;
import java.util.Collections;

public class FestivalCoupletListAdapter extends CursorAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    // Display order of the cursor rows; shuffle() permutes it
    private ArrayList<Integer> mOrder;
    private long mTypeId;

    /**
     * The adapter starts with no cursor and an empty order, so getCount is 0 until requery runs.
     */
    public FestivalCoupletListAdapter(Context context, long typeId) {
        super(context, null);
        mOrder = new ArrayList<Integer>();
        mContext = context;
        mTypeId = typeId;
        mInflater = (LayoutInflater)mContext.getSystemService("layout_inflater");
    }

    /**
     * Selects the couplet rows whose type equals mTypeId. For example, three rows give the order
     * [0,1,2]. A null cursor leaves the order empty.
     */
    private void internalRequery() {
        Cursor cursor = FestivalDatabase.getInstance().query("couplet", new String[] {
            "_id", "couplet_id", "left", "right", "top", "type", "tag", "name"
        }, (new StringBuilder()).append("type=").append(mTypeId).toString(), null, null, null, null);
        mOrder.clear();
        if(cursor != null)
            for(int i = 0; i < cursor.getCount(); i++)
                mOrder.add(Integer.valueOf(i));

        changeCursor(cursor);
    }

    public void bindView(View view, Context context, Cursor cursor) {
        // The cursor position here is the list position. getItemFormatCouplet maps it through
        // mOrder, so the text shown comes from the shuffled row.
        String couplet = getItemFormatCouplet(cursor.getPosition());
        ((TextView)view.getTag()).setText(couplet);
    }

    protected void close() {
        changeCursor(null);
    }

    public int getCount() {
        return mOrder.size();
    }

    /**
     * Columns 2, 3 and 4 are left, right and top in the projection built by internalRequery. With
     * mOrder [2,0,1], an i of 0 reads cursor row 2. The result is null when no cursor is set.
     */
    public String getItemFormatCouplet(int i) {
        Cursor cursor = (Cursor)getItem(i);
        String couplet;
        if(cursor == null) {
            couplet = null;
        } else {
            String left = cursor.getString(2);
            String right = cursor.getString(3);
            String top = cursor.getString(4);
            couplet = TextLayoutUtils.formatPairedLines(left, right, top);
        }
        return couplet;
    }

    /**
     * An index outside mOrder throws instead of returning null.
     */
    public Object getItem(int i) {
        return super.getItem(((Integer)mOrder.get(i)).intValue());
    }

    public View newView(Context context, Cursor cursor, ViewGroup viewgroup) {
        View view = mInflater.inflate(R.layout.festival_couplet_list_item, null, false);
        view.setTag(view.findViewById(R.id.body));
        return view;
    }

    public void requery() {
        try {
            internalRequery();
        }
        catch(SQLiteDatabaseCorruptException e) {
            // On corruption the previous cursor and order stay in place.
            Toast.makeText(mContext, R.string.database_corruption, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Only the order changes, and notifyDataSetChanged redraws the list. The next requery restores
     * query order.
     */
    public void shuffle() {
        Collections.shuffle(mOrder);
        notifyDataSetChanged();
    }
}
