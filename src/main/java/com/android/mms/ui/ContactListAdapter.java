package com.android.mms.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.miui.mmslite.R;

import java.util.ArrayList;

/**
 * The numbers of a contact card, one ContactListItem each.
 */
public class ContactListAdapter extends BaseAdapter {
    private final ContactActivity mActivity;
    private ArrayList<String> mContacts = new ArrayList<String>();

    public ContactListAdapter(ContactActivity activity) {
        mActivity = activity;
    }

    public void setContacts(ArrayList<String> contacts) {
        mContacts = contacts;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mContacts.size();
    }

    @Override
    public String getItem(int position) {
        return mContacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ContactListItem item = (ContactListItem) convertView;
        if (item == null) {
            item = (ContactListItem) LayoutInflater.from(mActivity).inflate(R.layout.contact_list_item, parent, false);
            item.init();
        }
        item.updateNumber(getItem(position));
        return item;
    }
}
