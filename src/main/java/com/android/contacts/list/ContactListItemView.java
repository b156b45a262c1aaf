package com.android.contacts.list;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miui.mmslite.R;

/**
 * One row of a contact or phone list: an optional section header above the photo, the name, the
 * data line with its label, a star, a "sent" mark and a check box.
 */
public class ContactListItemView extends LinearLayout {
    public enum PhotoPosition {
        LEFT,
        RIGHT
    }

    private final TextView mHeaderView;
    private final ViewGroup mRow;
    private final ImageView mPhotoView;
    private final TextView mNameTextView;
    private final TextView mDataView;
    private final TextView mLabelView;
    private final ImageView mStarView;
    private final View mSentView;
    private final CheckBox mCheckBox;

    public ContactListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflate(context, R.layout.contact_list_item_view, this);
        mHeaderView = (TextView) findViewById(R.id.header);
        mRow = (ViewGroup) findViewById(R.id.row);
        mPhotoView = (ImageView) findViewById(R.id.photo);
        mNameTextView = (TextView) findViewById(R.id.name);
        mDataView = (TextView) findViewById(R.id.data);
        mLabelView = (TextView) findViewById(R.id.label);
        mStarView = (ImageView) findViewById(R.id.star);
        mSentView = findViewById(R.id.sent);
        mCheckBox = (CheckBox) findViewById(R.id.check_box);
    }

    public void setSectionHeader(String title) {
        mHeaderView.setText(title);
        mHeaderView.setVisibility(TextUtils.isEmpty(title) ? GONE : VISIBLE);
    }

    public void setPhotoPosition(PhotoPosition position) {
        mRow.removeView(mPhotoView);
        mRow.addView(mPhotoView, position == PhotoPosition.LEFT ? 0 : mRow.getChildCount());
    }

    /** With quick contact off the photo takes no taps, so a tap on it toggles the row. */
    public void setQuickContactEnabled(boolean flag) {
        mPhotoView.setClickable(flag);
    }

    public void showCheckbox() {
        mCheckBox.setVisibility(VISIBLE);
    }

    public void setChecked(boolean checked) {
        mCheckBox.setChecked(checked);
    }

    public boolean isChecked() {
        return mCheckBox.isChecked();
    }

    public void showSentView() {
        mSentView.setVisibility(VISIBLE);
    }

    public void hideSentView() {
        mSentView.setVisibility(GONE);
    }

    public void bindStarView(boolean starred) {
        mStarView.setVisibility(starred ? VISIBLE : GONE);
    }

    public void setLabel(CharSequence label) {
        mLabelView.setText(label);
        mLabelView.setVisibility(TextUtils.isEmpty(label) ? GONE : VISIBLE);
    }

    public TextView getNameTextView() {
        return mNameTextView;
    }

    public TextView getDataView() {
        return mDataView;
    }

    public ImageView getPhotoView() {
        return mPhotoView;
    }
}
