/*
 * Adapts the phone number list for multi-selection. Each row gets a checkbox, and its checked
 * state and sent-message marker are read from the hosting ContactPhonePickerActivity every time
 * the row is bound. Rows are identified by a phone URI built from the cursor row. Selection
 * changes are written back to the activity, which keeps the selected set and updates the picker
 * title.
 */
package com.android.contacts.picker;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.android.contacts.activities.ContactPhonePickerActivity;
import com.android.contacts.list.ContactListItemView;
import com.android.contacts.list.PhoneNumberListAdapter;

public class MultiPhoneNumberListAdapter extends PhoneNumberListAdapter {

    private static final String TAG = "MultiPhoneNumberListAdapter";

    private final ContactPhonePickerActivity mParentActivity;

    /**
     * The context must be a ContactPhonePickerActivity or the cast throws. Selection state lives
     * in that activity, not in the adapter.
     */
    public MultiPhoneNumberListAdapter(Context context, boolean hasFastScroll) {
        super(context);
        mParentActivity = (ContactPhonePickerActivity) context;
        mHasFastIndexer = hasFastScroll;
    }

    /**
     * Appends the long in column 0 of the row to the Phone content URI. Returns null when there is
     * no cursor row at that position.
     */
    private Uri getPhoneUri(int position) {
        Cursor c = (Cursor) getItem(position);
        Uri uri = null;

        if (c != null) {
            long contactId = c.getLong(0);
            Uri contactUri = ContentUris.withAppendedId(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    contactId);
            uri = contactUri;
        } else {
            Log.w(TAG,
                    "Cursor was null in getPhoneUri() call. Returning null instead.");

        }
        return uri;
    }

    private String getPhoneNumber(int position) {
        String phoneNumber = null;

        Cursor c = (Cursor) getItem(position);

        if (c != null) {
            // Column 3 of the row holds the number that is checked against the activity's sent
            // addresses.
            phoneNumber = c.getString(3);
        }

        return phoneNumber;
    }

    @Override
    protected View newView(
            Context context, int partition, Cursor cursor, int position, ViewGroup parent) {
        ContactListItemView view =
                (ContactListItemView) super.newView(context, partition, cursor, position, parent);

        view.showCheckbox();

        return view;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        View view = super.getView(position, convertView, parent);

        if (view != null && view instanceof ContactListItemView) {
            final Uri curUri = getPhoneUri(position);
            final ContactListItemView contactView = (ContactListItemView) view;
            // The checked state is recomputed on every bind, so a recycled view never keeps
            // another row's checkbox state.
            contactView.setChecked(mParentActivity.containsUri(curUri));

            final String assNumber = getPhoneNumber(position);
            if (mParentActivity.isMessageSentAddress(assNumber)) {
                contactView.showSentView();
            } else {
                contactView.hideSentView();
            }

        }
        return view;
    }

    public void selectItem(int position, boolean selected) {
        Uri uri = getPhoneUri(position);
        // The adapter is not notified here. The caller is expected to update the clicked view
        // itself, as PickerAllFragment does.
        mParentActivity.checkUri(uri, selected);
        mParentActivity.updatePickerTitle();
    }

    public void selectAll(boolean selected) {
        int count = getCount();
        for (int i = 0; i < count; ++i) {
            Uri uri = getPhoneUri(i);
            // Every row position from 0 to getCount() - 1 is marked with the same state.
            mParentActivity.checkUri(uri, selected);
        }
        // The title update and redraw run once after the loop rather than once per row. The redraw
        // makes visible rows re-read their checked state.
        mParentActivity.updatePickerTitle();
        notifyDataSetChanged();
    }

}
