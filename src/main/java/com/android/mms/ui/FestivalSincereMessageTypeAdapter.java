/*
 * Supplies the rows for the message type list: a header row for each group, followed by that
 * group's types, read from the festival database. loadTypesAysnc queries the types table on a
 * background thread and builds a new row list there. On the UI thread it then swaps that list into
 * mTypeItems and notifies the list; until then getCount is zero. getView binds each row's title,
 * styles header rows and type rows differently, and shows the check mark on the row whose id
 * matches the type id stored in the shared MMS preferences.
 */
package com.android.mms.ui;

import android.app.Activity;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.IoUtils;

import com.android.mms.MmsApp;
import com.android.mms.data.FestivalDatabase;
import com.android.mms.util.MmsPreferenceManager;
import com.miui.mmslite.R;
import com.xiaomi.channel.tools.AsyncTaskUtils;

import java.util.ArrayList;

public class FestivalSincereMessageTypeAdapter extends BaseAdapter {

    Activity mActivity;

    /**
     * These are the rows currently shown. The list callbacks read them, and only onPostExecute
     * replaces them, on the UI thread.
     */
    ArrayList<FestivalSincereMessageTypeAdapter$SincereMessageTypeItem> mTypeItems = new ArrayList<FestivalSincereMessageTypeAdapter$SincereMessageTypeItem>();

    private AsyncTask<Void, Void, Void> mLoadTypesTask = null;

    public FestivalSincereMessageTypeAdapter(Activity activity) {
        super();
        mActivity = activity;
    }

    public void loadTypesAysnc() {

        mLoadTypesTask = new AsyncTask<Void, Void, Void>() {

            // This list is built on the worker thread and copied into mTypeItems only after
            // doInBackground returns, so the shown rows stay unchanged while the query runs.
            private ArrayList<FestivalSincereMessageTypeAdapter$SincereMessageTypeItem> typeItems = new ArrayList<FestivalSincereMessageTypeAdapter$SincereMessageTypeItem>();

            @Override
            protected Void doInBackground(Void... params) {

                Cursor cursor = null;
                try {
                    String grp = "";
                    String title = "";
                    // Rows come sorted by odr, and a header is added whenever the group differs
                    // from the previous row's. So groups in the order A, A, B, A give the headers
                    // A, B, A.
                    String sql = "SELECT * FROM sinceremessage_types order by `odr`";
                    cursor = FestivalDatabase.getInstance().rawQuery(sql, null);
                    // moveToFirst returns false for an empty result, so no rows are built and
                    // onPostExecute keeps the current list.
                    if (cursor != null && cursor.moveToFirst()) {
                        do {
                            title = cursor.getString(cursor.getColumnIndex("title"));
                            int typeId = cursor.getInt(cursor.getColumnIndex("type_id"));
                            String type_grp = cursor.getString(cursor.getColumnIndex("grp"));

                            // A new group starts: add a header row before its types
                            if (!grp.equals(type_grp)) {
                                FestivalSincereMessageTypeAdapter$SincereMessageTypeItem item = new FestivalSincereMessageTypeAdapter$SincereMessageTypeItem();
                                // Header rows have no type id of their own. They get
                                // Integer.MAX_VALUE, which getView compares against the stored
                                // selection like any other id.
                                item.typeId = Integer.MAX_VALUE;
                                item.typeName = type_grp;
                                item.itemType = FestivalSincereMessageTypeAdapter$ItemType.HEAD;
                                typeItems.add(item);
                                grp = type_grp;
                            }
                            FestivalSincereMessageTypeAdapter$SincereMessageTypeItem item = new FestivalSincereMessageTypeAdapter$SincereMessageTypeItem();
                            item.typeId = typeId;
                            item.typeName = title;
                            item.itemType = FestivalSincereMessageTypeAdapter$ItemType.TYPE;
                            typeItems.add(item);
                        } while (cursor.moveToNext());
                    }
                } finally {
                    // Closes the cursor even when the query or a column read throws.
                    IoUtils.closeQuietly(cursor);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // Skips the swap when the screen is finishing or nothing was loaded, so an empty
                // result keeps the previous rows.
                if (!mActivity.isFinishing() && typeItems != null && typeItems.size() > 0) {
                    mTypeItems.clear();
                    mTypeItems.addAll(typeItems);
                    notifyDataSetChanged();
                }
            }

        };
        // Each call creates and starts a new task and overwrites the reference kept in
        // mLoadTypesTask.
        AsyncTaskUtils.executeOnPoolOne(mLoadTypesTask, new Void[0]);
    }

    @Override
    public int getCount() {
        return mTypeItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mTypeItems.get(position);
    }

    public String getItemTypeName(int position) {
        return mTypeItems.get(position).typeName;
    }

    public int getItemTypeId(int position) {
        return mTypeItems.get(position).typeId;
    }

    public int getItemType(int position) {
        return mTypeItems.get(position).itemType;
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so they change whenever the row list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FestivalSincereMessageTypeActivity$SincereMessageTypeViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.festival_message_type_item,
                    parent, false);
        } else {
            // A recycled row already carries its holder as its tag. A newly inflated row gets a
            // holder below, so each view looks up its child views only once.
            viewHolder = (FestivalSincereMessageTypeActivity$SincereMessageTypeViewHolder) convertView.getTag();
        }

        if (viewHolder == null) {
            viewHolder = new FestivalSincereMessageTypeActivity$SincereMessageTypeViewHolder();
            viewHolder.checkView = convertView.findViewById(R.id.check);
            viewHolder.titleView = (TextView) convertView.findViewById(R.id.name);
            convertView.setTag(viewHolder);
        }

        // The selection is read from preferences on every bind, so a new choice shows as soon as
        // rows are redrawn. -1 is returned when nothing has been chosen.
        int selectTypeId = MmsPreferenceManager
                .getMmsSharedPreferences(MmsApp.getApplication()).getInt(
                        "sinceremessage_select_typeid", -1);
        if (selectTypeId == getItemTypeId(position)) {
            viewHolder.checkView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.checkView.setVisibility(View.GONE);
        }

        viewHolder.titleView.setText(getItemTypeName(position));

        // A recycled view may last have shown either kind of row, so both branches set the color,
        // text size and top padding. Otherwise a type row could keep a header's styling.
        if (getItemType(position) == FestivalSincereMessageTypeAdapter$ItemType.HEAD) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) viewHolder.titleView
                    .getLayoutParams();
            System.out.println("topMargin1=" + lp.topMargin);

            viewHolder.titleView.setTextColor(mActivity.getResources().getColor(
                    R.color.forty_pecent_black));
            // The size is given in COMPLEX_UNIT_PX because getDimensionPixelSize has already
            // converted the dimension to pixels.
            viewHolder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mActivity.getResources()
                    .getDimensionPixelSize(R.dimen.festival_type_title_size));

            int padding = mActivity.getResources().getDimensionPixelSize(
                    R.dimen.festival_type_title_margin);
            // Header rows get top padding to separate groups. Left and right padding are kept from
            // the layout, and bottom padding is zero.
            viewHolder.titleView.setPadding(viewHolder.titleView.getPaddingLeft(), padding,
                    viewHolder.titleView.getPaddingRight(), 0);
        } else {
            viewHolder.titleView.setTextColor(mActivity.getResources().getColor(
                    R.color.eighty_pecent_black));
            viewHolder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mActivity.getResources()
                    .getDimensionPixelSize(R.dimen.festival_type_item_size));

            int padding = 0;
            // Type rows reset the top padding to zero, clearing any header padding left on a
            // recycled view.
            viewHolder.titleView.setPadding(viewHolder.titleView.getPaddingLeft(), padding,
                    viewHolder.titleView.getPaddingRight(), 0);
        }
        return convertView;
    }

}
