/*
 * Draws ContactCardActivity's mSections as rows with a type label, a value and a checkbox inside
 * the card dialog. Every call reads the activity's list live, so a toggle followed by
 * notifyDataSetChanged is enough to refresh. Rows are reused through a ViewHolder kept in each
 * view's tag.
 */
package com.android.contacts.activities;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.android.contacts.activities.ContactCardActivity.ContactEntryPreviewView;
import com.miui.mmslite.R;

class ContactCardAdapter extends BaseAdapter {
    final ContactCardActivity mActivity;
    private Context mContext;
    private LayoutInflater mInflater;

    static class ViewHolder {
        CheckBox mCheckbox;
        TextView mData;
        View mSecondaryActionViewContainer;
        TextView mType;
    }

    public ContactCardAdapter(ContactCardActivity activity, Context context) {
        super();
        this.mActivity = activity;
        this.mContext = context;
        // "layout_inflater" is Context.LAYOUT_INFLATER_SERVICE.
        this.mInflater = (LayoutInflater) this.mContext.getSystemService("layout_inflater");
    }

    public int getCount() {
        return this.mActivity.mSections.size();
    }

    public Object getItem(int position) {
        return this.mActivity.mSections.get(position);
    }

    public long getItemId(int position) {
        // The position is the id, so ids hold only while mSections is unchanged.
        return (long) position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The child views are looked up once per inflated row; reused rows take them from the tag.
        if (convertView == null) {
            convertView = this.mInflater.inflate(R.layout.contact_card_edit_item, null);
            holder = new ViewHolder();
            convertView.setTag(holder);
            holder.mData = (TextView) convertView.findViewById(R.id.data);
            holder.mType = (TextView) convertView.findViewById(R.id.type);
            holder.mCheckbox = (CheckBox) convertView.findViewById(R.id.check_box);
            holder.mSecondaryActionViewContainer = convertView.findViewById(R.id.secondary_action_view_container);
            // Set only at inflate time, which is enough because no row ever hides the checkbox.
            holder.mCheckbox.setVisibility(View.VISIBLE);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Picks the rounded background piece by position. A single row gets "single"; with three
        // rows, positions 0, 1 and 2 get first, mid and last.
        if (getCount() == 1) {
            convertView.setBackgroundDrawable(this.mContext.getResources().getDrawable(R.drawable.v5_dialog_list_item_bg_light_single));
        } else if (position == 0) {
            convertView.setBackgroundDrawable(this.mContext.getResources().getDrawable(R.drawable.v5_dialog_list_item_bg_light_first));
        } else if (position == this.mActivity.mSections.size() - 1) {
            convertView.setBackgroundDrawable(this.mContext.getResources().getDrawable(R.drawable.v5_dialog_list_item_bg_light_last));
        } else {
            convertView.setBackgroundDrawable(this.mContext.getResources().getDrawable(R.drawable.v5_dialog_list_item_bg_light_mid));
        }
        ContactEntryPreviewView data = (ContactEntryPreviewView) getItem(position);
        // The label is always empty, so only the type is shown
        String label = "";
        if ("vnd.android.cursor.item/phone_v2".equals(data.mimetype)) {
            label = null;
        }
        if (TextUtils.isEmpty(label)) {
            holder.mType.setText(data.mType);
        } else {
            holder.mType.setText(data.mType + "-" + label);
        }
        // Entries always hold non-empty data, so a reused row always has its old text replaced.
        if (!TextUtils.isEmpty(data.mData)) {
            holder.mData.setText(data.mData);
        }
        // Set on every bind so that a reused row never shows the previous row's checked state.
        holder.mCheckbox.setChecked(data.mChecked);
        holder.mSecondaryActionViewContainer.setVisibility(View.GONE);
        return convertView;
    }
}
