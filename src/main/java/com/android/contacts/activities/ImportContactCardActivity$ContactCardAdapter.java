package com.android.contacts.activities;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.miui.mmslite.R;

import mifx.miui.telephony.PhoneNumberUtils2;

/**
 * Binds mSections rows, reading the activity's list live rather than a copy. mSections must not
 * change without notifying the adapter.
 */
class ImportContactCardActivity$ContactCardAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    final ImportContactCardActivity this$0;

    public ImportContactCardActivity$ContactCardAdapter(ImportContactCardActivity this$0, Context context) {
        this.this$0 = this$0;
        this.mContext = context;
        this.mInflater = (LayoutInflater) this.mContext.getSystemService("layout_inflater");
    }

    public int getCount() {
        return this.this$0.mSections.size();
    }

    public Object getItem(int position) {
        return this.this$0.mSections.get(position);
    }

    /**
     * The row position doubles as the id, so ids are not stable if mSections is rebuilt.
     */
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ImportContactCardActivity$ContactCardAdapter$ViewHolder holder;
        // A ViewHolder stored in the view tag avoids repeated findViewById calls on recycled rows.
        // The checkbox is hidden once, at inflate time.
        if (convertView == null) {
            convertView = this.mInflater.inflate(R.layout.contact_card_edit_item, null);
            holder = new ImportContactCardActivity$ContactCardAdapter$ViewHolder(this);
            convertView.setTag(holder);
            holder.mData = (TextView) convertView.findViewById(R.id.data);
            holder.mType = (TextView) convertView.findViewById(R.id.type);
            holder.mCheckbox = (CheckBox) convertView.findViewById(R.id.check_box);
            holder.mSecondaryActionViewContainer = convertView.findViewById(R.id.secondary_action_view_container);
            holder.mCheckbox.setVisibility(8);
        } else {
            holder = (ImportContactCardActivity$ContactCardAdapter$ViewHolder) convertView.getTag();
        }
        ContactCardActivity$ContactEntryPreviewView mContactEntry = (ContactCardActivity$ContactEntryPreviewView) getItem(position);
        String region = null;
        // The location lookup applies to phone numbers only. It is repeated on every bind rather
        // than read from the entry.
        if ("vnd.android.cursor.item/phone_v2".equals(mContactEntry.mimetype)) {
            region = PhoneNumberUtils2.getLocation(this.mContext, mContactEntry.mData);
        }
        if (TextUtils.isEmpty(region)) {
            holder.mType.setText(mContactEntry.mType);
        } else {
            // A type label "Phone" with region "X" is shown as "Phone-X".
            holder.mType.setText(mContactEntry.mType + "-" + region);
        }
        if (!TextUtils.isEmpty(mContactEntry.mData)) {
            holder.mData.setText(mContactEntry.mData);
        }
        boolean hasSecondaryAction = false;
        if (mContactEntry.mSecondaryIntent != null) {
            holder.mSecondaryActionViewContainer.setOnClickListener(new ImportContactCardActivity$ContactCardAdapter$1(this, mContactEntry));
            hasSecondaryAction = true;
        }
        // Visibility is set on every bind, so a recycled row never shows a secondary action left
        // over from another entry.
        holder.mSecondaryActionViewContainer.setVisibility(hasSecondaryAction ? 0 : 8);
        return convertView;
    }
}
