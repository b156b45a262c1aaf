/*
 * Shared rendering for every bookmark row kind. It looks up the name, date, checkbox and SIM icon
 * views once, then fills in the contact name, the relative date and the SIM slot icon. It finishes
 * by applying edit mode. Subclasses call super before handling their own views. Edit and checked
 * state come from the single BookmarkEditmodeManager instance.
 */
package com.android.mms.bookmark;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.mms.ui.BookmarkListAdapter;
import com.android.mms.ui.MessageUtils;
import com.miui.mmslite.R;

import mifx.miui.msim.manager.SimHelper;
import mifx.miui.msim.manager.SimManager;

public class BookmarkDrawerBase extends BookmarkAbstractDrawer {
    protected View mBase;
    protected BookmarkEditmodeManager mEditManager;

    public BookmarkDrawerBase() {
        mEditManager = BookmarkEditmodeManager.get();
    }

    @Override
    protected void initViews() {
        // A null name view means these lookups have not run on this row yet, so they happen only
        // on its first show.
        if (mViews.mNameTextView == null) {
            mViews.mContent = mViews.findViewById(R.id.item_content);
            mViews.mNameTextView = (TextView) mViews.findViewById(R.id.name);
            mViews.mDateTextView = (TextView) mViews.findViewById(R.id.date);
            mViews.mEditCheckBox = (CheckBox) mViews.findViewById(R.id.edit_checkbox);
            mViews.mSlotImageView = (ImageView) mViews.findViewById(R.id.sim);
        }
    }

    @Override
    protected void reset() {
    }

    @Override
    protected void showImpl() {
        mViews.mNameTextView.setText(mMessageItem.getContactName());
        String timeText = MessageUtils.getRelativeTimeStamp(mViews.getContext(), mMessageItem.getDisplayDate());
        mViews.mDateTextView.setText(timeText);

        SimManager manager = SimHelper.getSimManager(mViews.getContext());
        // The SIM icon shows only when the manager is ready and the message's SIM maps to slot 0
        // or 1. In any other case the icon is cleared and made INVISIBLE, which keeps its layout
        // space.
        if (!manager.isReady()) {
            mViews.mSlotImageView.setImageDrawable(null);
            mViews.mSlotImageView.setVisibility(View.INVISIBLE);
        } else {
            switch (manager.getSlotIdBySimId(mMessageItem.getSimId())) {
                case 0:
                    mViews.mSlotImageView.setVisibility(View.VISIBLE);
                    mViews.mSlotImageView.setImageResource(R.drawable.mms_msim_messageitem_sim_1);
                    break;
                case 1:
                    mViews.mSlotImageView.setVisibility(View.VISIBLE);
                    mViews.mSlotImageView.setImageResource(R.drawable.mms_msim_messageitem_sim_2);
                    break;
                default:
                    mViews.mSlotImageView.setImageDrawable(null);
                    mViews.mSlotImageView.setVisibility(View.INVISIBLE);
                    break;
            }
        }
        
        // Runs on every show, so a reused row matches the current edit mode.
        enterEditMode();
    }

    @Override
    public void enterEditMode() {
        if (mEditManager.isEditMode()) {
            mViews.mEditCheckBox.setVisibility(View.VISIBLE);
            setChecked();
        } else {
            mViews.mEditCheckBox.setVisibility(View.GONE);
        }
    }

    @Override
    public void setChecked() {
        // Checked state is looked up by the adapter's key, built from the message type and message
        // id.
        long id = BookmarkListAdapter.getKey(mMessageItem.getType(), mMessageItem.getMsgId());
        mViews.mEditCheckBox.setChecked(mEditManager.isChecked(id));
    }
}
