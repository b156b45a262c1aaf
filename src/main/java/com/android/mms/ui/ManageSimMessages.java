package com.android.mms.ui;

import android.app.ListActivity;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.widget.SimpleCursorAdapter;

import com.miui.mmslite.R;

import mifx.miui.msim.provider.SimInfo;

/**
 * The messages kept on the SIM card of the slot of "Slot_id", as the system's SIM message store
 * lists them.
 */
public class ManageSimMessages extends ListActivity {
    private Cursor mCursor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sim_message_list);
        SimInfo sim = SimInfo.getSimInfo(this, getIntent().getIntExtra("Slot_id", 0));
        Uri uri = Uri.parse(sim == null ? "content://sms/icc" : "content://sms/icc_subscription/" + sim.simId);
        mCursor = getContentResolver().query(uri, new String[] {"_id", "address", "body"}, null, null, null);
        setListAdapter(new SimpleCursorAdapter(this, R.layout.search_result_item, mCursor,
                new String[] {"address", "body"}, new int[] {R.id.from, R.id.subject}, 0));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mCursor != null) {
            mCursor.close();
        }
    }
}
