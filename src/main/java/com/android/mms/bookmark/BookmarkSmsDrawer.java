/*
 * Fills the SMS form of a bookmark row: it inflates the SMS stub once, shows it, and sets the
 * message body as the text. reset hides the stub again.
 */
package com.android.mms.bookmark;

import android.view.View;
import android.view.ViewStub;

import com.miui.mmslite.R;

import mifx.miui.widget.EmojiTextView;

public class BookmarkSmsDrawer extends BookmarkDrawerBase {
    @Override
    protected void initViews() {
        super.initViews();
        if (mBase == null) {
            // Looked up and inflated only while mBase is null, so later passes reuse the same text
            // view.
            mViews.mSmsStub = (ViewStub) mViews.findViewById(R.id.sms_stub);
            mBase = mViews.mSmsStub.inflate();
            mViews.mContentTextView = (EmojiTextView) mBase.findViewById(R.id.message_body);
        }
        mViews.mSmsStub.setVisibility(View.VISIBLE);
        mViews.mContentTextView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void reset() {
        super.reset();
        mViews.mSmsStub.setVisibility(View.GONE);
    }

    @Override
    protected void showImpl() {
        super.showImpl();
        // Only the body is shown here; the MMS drawer also joins in the subject.
        String smsBody = filterEnterToSpace(mMessageItem.getBody());
        mViews.mContentTextView.setText(smsBody);
    }

}
