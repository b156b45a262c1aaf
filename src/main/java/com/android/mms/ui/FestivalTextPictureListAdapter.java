/*
 * Backs the text-picture list with a cursor over the textpicture rows of one type, shown in an
 * order that can be shuffled without a requery. mOrder maps each list position to a cursor
 * position. internalRequery resets it to the identity for the new cursor, shuffle permutes it, and
 * getItem, getCount and bindView all read through it.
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

import java.util.ArrayList;
import java.util.Collections;

public class FestivalTextPictureListAdapter extends CursorAdapter {

    private LayoutInflater mInflater;
    private Context mContext;

    private long mTypeId;

    // Display order: list position -> cursor position
    private ArrayList<Integer> mOrder = new ArrayList<Integer>();

    public FestivalTextPictureListAdapter(Context context,  long typeId) {
        // Starts with no cursor; data arrives only when requery is called.
        super(context, null);
        mContext = context;
        mTypeId = typeId;
        mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    private void internalRequery() {
        Cursor cursor = FestivalDatabase.getInstance().query(
                "textpicture",
                new String[] {
                        "_id", "textpic_id", "text",
                        "type", "pos", "tag", "name"
                },
                "type=" + mTypeId,
                null, null, null, null);
        // Rebuilt as 0..n-1 for the new cursor, so 3 rows give [0, 1, 2]. A null cursor leaves it
        // empty, so getCount returns 0.
        mOrder.clear();
        if (cursor != null) {
            for (int i = 0; i < cursor.getCount(); ++i) {
                mOrder.add(i);
            }
        }

        // changeCursor also closes the previous cursor, so repeated requery calls do not leave
        // cursors open.
        changeCursor(cursor);
    }

    public void requery() {
        try {
            internalRequery();
        } catch (SQLiteDatabaseCorruptException e) {
            Toast.makeText(mContext, R.string.database_corruption,
                    Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public Object getItem(int position) {
        // With order [2, 0, 1], list position 0 moves the cursor to row 2.
        return super.getItem(mOrder.get(position));
    }

    @Override
    public int getCount() {
        return mOrder.size();
    }

    public String getItemFormatTextPicture(int position) {
        Cursor cursor = (Cursor) getItem(position);
        // Column 2 is text in the query projection.
        return cursor == null ? null : cursor.getString(2);
    }

    public void shuffle() {
        Collections.shuffle(mOrder);
        notifyDataSetChanged();
    }

    protected void close() {
        changeCursor(null);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // The body view is kept as the tag so bindView does not have to look it up again.
        View v = mInflater.inflate(R.layout.festival_textpicture_list_item, null, false);
        View bodyView = v.findViewById(R.id.body);
        v.setTag(bodyView);
        return v;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Here the cursor sits at the list position; going through getItemFormatTextPicture maps
        // that position through mOrder, which is how a shuffle changes what each row shows.
        String textPicture = getItemFormatTextPicture(cursor.getPosition());
        TextView bodyView = (TextView) view.getTag();
        bodyView.setText(textPicture);
    }
}
