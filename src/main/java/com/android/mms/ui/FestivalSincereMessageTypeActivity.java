/*
 * Shows a list of message types grouped under header rows and saves the row the user taps as the
 * current selection. onCreate connects the back button to onBackPressed, attaches the adapter to
 * the list and starts the adapter's background load, so rows appear only after that load finishes.
 * A tap writes the row's type id and name to the shared MMS preferences and closes the screen. The
 * adapter reads the same id key to decide which row shows its check mark.
 */
package com.android.mms.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import ixtavex.android.app.ActionBarActivity;

import com.android.mms.MmsApp;
import com.android.mms.util.MmsPreferenceManager;
import com.miui.mmslite.R;

public class FestivalSincereMessageTypeActivity extends ActionBarActivity {

    private static final String TAG = "FestivalSincereMessageTypeActivity";

    private TextView mTitleTextView;

    private ImageView mBackView;

    private FestivalSincereMessageTypeAdapter mListAdapter;

    private ListView mListView;

    private TextView mEmptyView;

    private boolean mIsLoadTypes = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.festival_sinceremessage_type_activity);

        mTitleTextView = (TextView) findViewById(R.id.title);
        mBackView = (ImageView) findViewById(R.id.back);
        mBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mListView = (ListView) findViewById(R.id.festival_type_list);
        // mOnClickListener is assigned in a field initializer, so it is already set by the time
        // onCreate runs.
        mListView.setOnItemClickListener(mOnClickListener);
        mListView.setEmptyView(mEmptyView);

        mListAdapter = new FestivalSincereMessageTypeAdapter(this);
        mListView.setAdapter(mListAdapter);

        // The list starts with no rows. The adapter fills it from a background task and refreshes
        // the list when loading completes.
        mListAdapter.loadTypesAysnc();
    }

    private AdapterView.OnItemClickListener mOnClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            onListItemClick((ListView) parent, view, position, id);
        }
    };

    final void onListItemClick(ListView list, View v, int position, long id) {
        // List positions count any header views added to the ListView, so these are subtracted to
        // index the adapter's rows. A tap on such a header view gives a negative index and does
        // nothing.
        position -= mListView.getHeaderViewsCount();
        if (position >= 0) {
            SharedPreferences.Editor sharedPref = MmsPreferenceManager.getMmsSharedPreferences(
                    MmsApp.getApplication()).edit();
            sharedPref.putInt("sinceremessage_select_typeid", mListAdapter.getItemTypeId(position));
            sharedPref.putString("sinceremessage_select_typename",
                    mListAdapter.getItemTypeName(position));
            // commit writes synchronously, so the new id is already stored when the rows are
            // rebound just below and when the next screen reads it.
            sharedPref.commit();

            mListAdapter.notifyDataSetChanged();
            finish();
        }
    }

}
