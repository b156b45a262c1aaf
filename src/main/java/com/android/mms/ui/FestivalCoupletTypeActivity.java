/*
 * Lists the couplet types from the local database, with an "all" entry first, and marks the one
 * stored in the MMS shared preferences. A tap stores the chosen type's id and name there and
 * finishes the activity. onCreate builds the adapter and calls loadTypesAysnc. That method's
 * background task reads couplet_types ordered by type_id, and its onPostExecute replaces the
 * adapter's lists on the UI thread. The activity fields mIsLoadTypes and mLoadTypesTask let only
 * one load run at a time.
 */
package com.android.mms.ui;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.util.IoUtils;

import ixtavex.android.app.ActionBarActivity;

import com.android.mms.data.FestivalDatabase;
import com.android.mms.util.MmsPreferenceManager;
import com.miui.mmslite.R;
import com.xiaomi.channel.tools.AsyncTaskUtils;

import java.util.ArrayList;

public class FestivalCoupletTypeActivity extends ActionBarActivity {
    /**
     * Caches a row's check mark and title views in the row's tag so a recycled row skips
     * findViewById.
     */
    static class CoupletTypeViewHolder {

        public View checkView;
        public TextView titleView;

        CoupletTypeViewHolder() {
        }
    }

    /**
     * mTypeIds and mTypeNames are parallel lists: index i of each describes the same row. After a
     * load, index 0 is the "all" entry with id -1.
     */
    class FestivalCoupletTypeAdapter extends BaseAdapter {
        ArrayList<Integer> mTypeIds;
        ArrayList<String> mTypeNames;

        /**
         * The mIsLoadTypes guard makes a call during a running load do nothing.
         */
        public void loadTypesAysnc() {
            if(!mIsLoadTypes) {
                mIsLoadTypes = true;
                mLoadTypesTask = new AsyncTask<Void, Void, Void>() {
                    // Results are gathered in task-local lists on the background thread and copied
                    // into the adapter only in onPostExecute. This keeps the adapter's lists from
                    // changing while the list view reads them.
                    private ArrayList<String> typeNames = new ArrayList<String>();
                    private ArrayList<Integer> typeIds = new ArrayList<Integer>();

                    protected Void doInBackground(Void... params) {
                        Cursor cursor = null;
                        try {
                            // Columns are looked up by name. The finally block closes the cursor
                            // even when reading throws.
                            cursor = FestivalDatabase.getInstance().rawQuery("SELECT * FROM couplet_types order by type_id", null);
                            if(cursor != null && cursor.moveToFirst()) {
                                do {
                                    String title = cursor.getString(cursor.getColumnIndex("title"));
                                    int typeId = cursor.getInt(cursor.getColumnIndex("type_id"));
                                    typeIds.add(Integer.valueOf(typeId));
                                    typeNames.add(title);
                                } while(cursor.moveToNext());
                            }
                        } finally {
                            IoUtils.closeQuietly(cursor);
                        }
                        return null;
                    }

                    protected void onPostExecute(Void result) {
                        if(!isFinishing()) {
                            // The lists are replaced only when at least one type was read and both
                            // lists have the same size; otherwise the adapter keeps its current
                            // rows, which are empty before the first load. For example, three
                            // types give four rows: "all" with id -1, then the three in type_id
                            // order.
                            if(typeIds != null && typeIds.size() > 0 && typeNames != null && typeNames.size() > 0 && typeIds.size() == typeNames.size()) {
                                mTypeNames.clear();
                                mTypeNames.add(getString(R.string.all_type));
                                mTypeNames.addAll(typeNames);
                                mTypeIds.clear();
                                mTypeIds.add(Integer.valueOf(-1));
                                mTypeIds.addAll(typeIds);
                                notifyDataSetChanged();
                            }
                            mIsLoadTypes = false;
                            mLoadTypesTask = null;
                        }
                    }

                };
                AsyncTaskUtils.executeOnPoolOne(mLoadTypesTask, new Void[0]);
            }
        }

        public int getCount() {
            return mTypeIds.size();
        }

        /**
         * Always returns null. Callers use getItemTypeId and getItemTypeName instead.
         */
        public Object getItem(int i) {
            return null;
        }

        public long getItemId(int i) {
            return (long)i;
        }

        public String getItemTypeName(int i) {
            return (String)mTypeNames.get(i);
        }

        public int getItemTypeId(int i) {
            return ((Integer)mTypeIds.get(i)).intValue();
        }

        /**
         * A recycled row supplies its holder from the tag, and a newly inflated row gets a new
         * holder.
         */
        public View getView(int i, View view, ViewGroup viewgroup) {
            CoupletTypeViewHolder holder = null;
            if(view == null) {
                view = LayoutInflater.from(FestivalCoupletTypeActivity.this).inflate(R.layout.festival_message_type_item, viewgroup, false);
            } else {
                holder = (CoupletTypeViewHolder)view.getTag();
            }
            if(holder == null) {
                holder = new CoupletTypeViewHolder();
                holder.checkView = view.findViewById(R.id.check);
                holder.titleView = (TextView)view.findViewById(R.id.name);
                view.setTag(holder);
            }
            // The stored id is read from preferences on every bind and defaults to -1, so the
            // "all" row is checked when nothing has been chosen yet.
            if(MmsPreferenceManager.getMmsSharedPreferences(FestivalCoupletTypeActivity.this).getInt("couplet_select_typeid", -1) == ((Integer)mTypeIds.get(i)).intValue()) {
                holder.checkView.setVisibility(View.VISIBLE);
            } else {
                holder.checkView.setVisibility(View.GONE);
            }
            holder.titleView.setText((CharSequence)mTypeNames.get(i));
            return view;
        }

        FestivalCoupletTypeAdapter() {
            mTypeNames = new ArrayList();
            mTypeIds = new ArrayList();
        }
    }


    public static final String PREF_COUPLET_SELECT_TYPE_ID = "couplet_select_typeid";
    public static final String PREF_COUPLET_SELECT_TYPE_NAME = "couplet_select_typename";
    private static final String TAG = "FestivalCoupletTypeActivity";
    private ImageView mBackView;
    private TextView mEmptyView;
    private FestivalCoupletTypeAdapter mListAdapter;
    private ListView mListView;
    private AdapterView.OnItemClickListener mOnClickListener = new AdapterView.OnItemClickListener() {

        public void onItemClick(AdapterView<?> adapterview, View view, int position, long id) {
            onListItemClick((ListView)adapterview, view, position, id);
        }
    };
    AsyncTask<Void, Void, Void> mLoadTypesTask;
    boolean mIsLoadTypes;
    private TextView mTitleTextView;

    public FestivalCoupletTypeActivity() {
    	mIsLoadTypes = false;
    	mLoadTypesTask = null;
    }

    /**
     * Header rows are subtracted, as in the couplet list. The id and name are written together,
     * and commit writes them synchronously before finish.
     */
    final void onListItemClick(ListView listview, View view, int position, long id) {
        position -= mListView.getHeaderViewsCount();
        if(position >= 0) {
            SharedPreferences.Editor editor = MmsPreferenceManager.getMmsSharedPreferences(this).edit();
            editor.putInt("couplet_select_typeid", mListAdapter.getItemTypeId(position));
            editor.putString("couplet_select_typename", mListAdapter.getItemTypeName(position));
            editor.commit();
            mListAdapter.notifyDataSetChanged();
            finish();
        }
    }

    /**
     * The back image in the layout's own title area calls onBackPressed. The type load starts only
     * after the adapter is attached to the list.
     */
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.festival_couplet_type_activity);
        mTitleTextView = (TextView)findViewById(R.id.title);
        mBackView = (ImageView)findViewById(R.id.back);
        mBackView.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                onBackPressed();
            }

        });
        mListView = (ListView)findViewById(R.id.festival_type_list);
        mListView.setOnItemClickListener(mOnClickListener);
        mListView.setEmptyView(mEmptyView);
        mListAdapter = new FestivalCoupletTypeAdapter();
        mListView.setAdapter(mListAdapter);
        mListAdapter.loadTypesAysnc();
    }
}
