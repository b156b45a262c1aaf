/*
 * Supplies the grid cells of an attachment picker from a static table of nine name and icon items.
 * The constructor reads a preference once to decide whether the smiley item is shown. Without it,
 * a copy that drops the first entry is used, so grid positions sit one below the type constants;
 * two mapping methods convert between them. The festival cell can show a red dot when that is
 * switched on.
 */
package com.android.mms.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.mms.util.MmsPreferenceManager;
import com.miui.mmslite.R;

import java.util.Arrays;

public class AttachmentTypeListAdapter extends BaseAdapter {

    static final int ATTACHMENT_SMILEY = 0;
    static final int ATTACHMENT_CONTACT = 1;
    static final int ATTACHMENT_PICTURE = 2;
    static final int ATTACHMENT_TAKE_PHOTO = 3;
    static final int ATTACHMENT_FESTIVAL = 4;
    static final int ATTACHMENT_TIMING = 5;
    static final int ATTACHMENT_NICKNAME = 6;
    static final int ATTACHMENT_BLESSINGMESSAGE = 7;
    static final int ATTACHMENT_SUBJECT = 8;
    /**
     * Equals the nine entries of mTypeItems.
     */
    static int ATTACHMENT_COUNT = 9;

    /**
     * Entry order follows the type constants, so index i holds type i; reordering entries breaks
     * the index and type mapping.
     */
    private static AttachmentTypeItem[] mTypeItems = new AttachmentTypeItem[] {
            new AttachmentTypeItem(R.string.add_smiley, R.drawable.ic_attach_smiley, true),
            new AttachmentTypeItem(R.string.add_contact, R.drawable.ic_attach_contact, true),
            new AttachmentTypeItem(R.string.attach_image, R.drawable.ic_attach_photo, true),
            new AttachmentTypeItem(R.string.attach_take_photo, R.drawable.ic_attach_take_photo, true),
            new AttachmentTypeItem(R.string.add_festival, R.drawable.ic_attach_festival_sms, true),
            new AttachmentTypeItem(R.string.add_timing, R.drawable.ic_attach_timing, true),
            new AttachmentTypeItem(R.string.add_nickname, R.drawable.ic_attach_nickname, false),
            new AttachmentTypeItem(R.string.add_blessingmessage,R.drawable.ic_attach_blessing, false),
            new AttachmentTypeItem(R.string.attach_subject,R.drawable.ic_attach_subject, true)
    };
    /**
     * Drops index 0, leaving eight entries that refer to the same item objects as mTypeItems.
     */
    private static AttachmentTypeItem[] mTypeItems_noSmiley = Arrays.copyOfRange(mTypeItems, 1, mTypeItems.length);
    /**
     * Fixed at construction; a later change to the preference needs a new adapter.
     */
    private boolean mHasSmiley = false;
    private boolean mShowRedPoint = false;
    private Context mContext;
    private LayoutInflater mInflater;

    public boolean isShowRedPoint() {
        return mShowRedPoint;
    }

    public void setShowRedPoint(boolean showRedPoint) {
        this.mShowRedPoint = showRedPoint;
    }

    public static class AttachmentViewHolder {
        TextView attachmentNameView;
        public ImageView iconView;
        public ImageView redpointView;
    }

    public AttachmentTypeListAdapter(Context context) {
        mContext = context;
        mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if(MmsPreferenceManager.getEmojiDownloadFlag(context)){
            mHasSmiley = true;
        } else{
            mHasSmiley = false;
        }
    }

    public AttachmentTypeItem[] getAttachmentTypeItem(){
        return mHasSmiley ? mTypeItems : mTypeItems_noSmiley;
    }

    public boolean isFestivalAttachmentType(int attachmentType) {
        // The argument is a grid position, not a type: without smiley, position 3 maps to type 4
        // and returns true.
        return ATTACHMENT_FESTIVAL == getAttachmentTypeByIndex(attachmentType);
    }

    // Without the smiley item every index is shifted by one against the type.
    public int getAttachmentTypeByIndex(int index) {
        return mHasSmiley ? index : index + 1;
    }

    /**
     * Inverse of getAttachmentTypeByIndex; without smiley, type 0 gives -1, which is not a grid
     * position.
     */
    public int getAttachmentIndexByType(int type) {
        return mHasSmiley ? type : type - 1;
    }

    public boolean getHasSmileyItem(){
        return mHasSmiley;
    }

    @Override
    public int getCount() {
        // Eight cells without smiley, nine with it.
        return mHasSmiley ? mTypeItems.length: mTypeItems_noSmiley.length;
    }

    @Override
    public Object getItem(int position) {
        // Items are not exposed here; getView reads the array from getAttachmentTypeItem instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AttachmentViewHolder holder;
        // A recycled view carries the holder set in its tag below, so the lookups by id run only
        // once per inflated view.
        if (convertView != null) {
            holder = (AttachmentViewHolder) convertView.getTag();
        } else {
            convertView = mInflater.inflate(R.layout.attachment_type_grid_item,
                    parent, false);
            holder = new AttachmentViewHolder();
            holder.attachmentNameView = (TextView) convertView
                    .findViewById(R.id.attachment_type_name);
            holder.iconView = (ImageView) convertView
                    .findViewById(R.id.attachment_type_icon);
            holder.redpointView = (ImageView) convertView.findViewById(R.id.attachment_red_point);
            convertView.setTag(holder);
        }

        holder.attachmentNameView.setText(getAttachmentTypeItem()[position].nameRes);
        holder.iconView.setImageResource(getAttachmentTypeItem()[position].iconRes);

        // The festival cell is matched by its name resource, not by position, so the dot follows
        // it whether or not the smiley item shifts the list.
        if (isShowRedPoint() && R.string.add_festival == getAttachmentTypeItem()[position].nameRes){
            holder.redpointView.setVisibility(View.VISIBLE);
        } else {
            // Hiding explicitly is needed because a recycled view may still show the dot from a
            // previous cell.
            holder.redpointView.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Inflated with no parent, so the layout parameters of the item's root element are not
     * applied.
     */
    public View inflateEmptyView() {
        return mInflater.inflate(R.layout.attachment_type_grid_item, null, false);
    }
}
