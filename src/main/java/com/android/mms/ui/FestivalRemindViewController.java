/*
 * Drives the festival reminder bar in the message editor. It has three entries that call back into
 * MessageEditableActivityBase to add a nickname, a blessing or a timed send, plus a close button.
 * After each entry click and on bind, refreshCheckBox reads the activity's state to show or hide
 * the matching checkmarks. If the stub is null, no views exist and every method does nothing,
 * since each one checks mRootView.
 */
package com.android.mms.ui;

import android.view.View;
import android.view.ViewStub;

import com.miui.mmslite.R;

public class FestivalRemindViewController {

    public View mAddNickNameView;

    public View mAddBlessingMessageView;

    public View mAddTimingView;

    public View mColseRemindView;

    public View mRootView;
    
    public View mNickNameCheckView;

    public View mBlessingCheckView;

    public View mTimingCheckView;

    MessageEditableActivityBase mActivity;
    /**
     * Set only by the close button and never reset, so once closed, bind keeps the bar hidden for
     * the life of this controller.
     */
    public boolean mHasBeenClosed = false;
    
    public FestivalRemindViewController(ViewStub stub, MessageEditableActivityBase activity) {
        mActivity = activity;
        // With a null stub every view field stays null; bind, unbind and refreshCheckBox all
        // return early in that case.
        if (stub != null) {
            mRootView = stub.inflate();
            mAddNickNameView = mRootView.findViewById(R.id.remind_nickname);
            mAddBlessingMessageView = mRootView.findViewById(R.id.remind_blessing);
            mAddTimingView = mRootView.findViewById(R.id.remind_timing);
            mColseRemindView = mRootView.findViewById(R.id.remind_close);

            mNickNameCheckView = mRootView.findViewById(R.id.remind_nickname_check);
            mBlessingCheckView = mRootView.findViewById(R.id.remind_blessing_check);
            mTimingCheckView = mRootView.findViewById(R.id.remind_timing_check);
            mAddNickNameView.setOnClickListener(mViewClickListener);
            mAddBlessingMessageView.setOnClickListener(mViewClickListener);
            mAddTimingView.setOnClickListener(mViewClickListener);
            mColseRemindView.setOnClickListener(mViewClickListener);
        }
    }

    /**
     * Each entry click lets the activity change its message first, then refreshes the checkmarks
     * to match the new state.
     */
    View.OnClickListener mViewClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.remind_nickname:
                    mActivity.clickChenghuView();
                    refreshCheckBox();
                    break;
                case R.id.remind_blessing:
                    mActivity.clickZhufuView();
                    refreshCheckBox();
                    break;
                case R.id.remind_timing:
                    mActivity.clickTimingView();
                    refreshCheckBox();
                    break;
                case R.id.remind_close:
                    mHasBeenClosed = true;
                    unbind();
                    break;
                default:
                    break;
            }
        }
    };
    
    /**
     * Shown only when the activity reports a festival message and the user has not closed the bar;
     * otherwise it is hidden.
     */
    public void bind() {
        if (mRootView != null) {
            if (mActivity.isFestivalMessage() && !mHasBeenClosed) {
                mRootView.setVisibility(View.VISIBLE);
                refreshCheckBox();
            } else {
                mRootView.setVisibility(View.GONE);
            }
        }
    }

    final void refreshCheckBox() {
        if (mRootView != null) {
            mNickNameCheckView.setVisibility(mActivity.containChenghu() ? View.VISIBLE : View.GONE);
            mBlessingCheckView.setVisibility(mActivity.containZhufu() ? View.VISIBLE : View.GONE);
            // The timing mark appears only for an existing working message with a non-zero send
            // time; 0 means no scheduled send.
            if (mActivity.getWorkingMessage() != null
                    && mActivity.getWorkingMessage().getTimeToSend() != 0) {
                mTimingCheckView.setVisibility(View.VISIBLE);
            } else {
                mTimingCheckView.setVisibility(View.GONE);
            }
        }
    }
    
    /**
     * Hides the bar without touching mHasBeenClosed, so a later bind can show it again unless the
     * user closed it.
     */
    public void unbind() {
        if (mRootView != null) {
            mRootView.setVisibility(View.GONE);
        }
    }

}
