/*
 * Fills the MMS form of a bookmark row: it inflates the MMS stub, shows the subject and body as
 * one text, and shows either a loaded image or an attachment-type icon. initViews inflates the
 * stub only while mBase is null, so later passes reuse the same child views. It also builds a
 * fresh BookmarkImage for the current message. showImpl reads mMessageItem to fill the views, and
 * reset puts them back to their hidden, unsized state so the row can be reused.
 */
package com.android.mms.bookmark;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;

import com.miui.mmslite.R;

import mifx.miui.widget.EmojiTextView;

public class BookmarkMmsDrawer extends BookmarkDrawerBase {
    /**
     * Image request for the current message, rebuilt in each initViews and passed to the image
     * worker when an image preview is shown.
     */
    private BookmarkImage mImage;

    @Override
    protected void initViews() {
        super.initViews();
        if (mBase == null) {
            // Runs only on the first pass; the child view lookups below depend on the inflated
            // mBase, so they stay inside this branch.
            mViews.mMmsStub = (ViewStub) mViews.findViewById(R.id.mms_stub);
            mBase = mViews.mMmsStub.inflate();
            mViews.mContentMmsTextView = (EmojiTextView) mBase.findViewById(R.id.message_mms_body);
            mViews.mAttachmentPreview = mBase.findViewById(R.id.attachment_preview);
            mViews.mAttachmentView = (ImageView) mBase.findViewById(R.id.attachment_view);
        }
        mViews.mMmsStub.setVisibility(View.VISIBLE);
        // Created on every pass, not just at inflation, so the image always matches the message
        // now bound.
        mImage = new BookmarkImage(mMessageItem);
    }

    @Override
    protected void reset() {
        super.reset();
        // Restores wrap_content sizes and drops the drawable so a reused row does not keep the
        // previous message's image or size.
        mViews.mAttachmentView.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
        mViews.mAttachmentView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        mViews.mAttachmentView.setImageDrawable(null);
        mViews.mAttachmentPreview.setVisibility(View.GONE);
        mViews.mMmsStub.setVisibility(View.GONE);
    }

    @Override
    protected void showImpl() {
        super.showImpl();
        // Subject first, then body, with a newline only when both are present. For example,
        // subject "Hi" and body "Bye" give "Hi\nBye", and a body alone gives "Bye" with no leading
        // newline.
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(mMessageItem.getSubject())) {
            sb.append(filterEnterToSpace(mMessageItem.getSubject()));
        }
        if (!TextUtils.isEmpty(mMessageItem.getBody())) {
            if (sb.length() > 0) sb.append('\n');
            sb.append(filterEnterToSpace(mMessageItem.getBody()));
        }
        // When both subject and body are empty, the text view is hidden instead of showing an
        // empty line.
        if (sb.length() > 0) {
            mViews.mContentMmsTextView.setVisibility(View.VISIBLE);
            mViews.mContentMmsTextView.setText(sb.toString());
        } else {
            mViews.mContentMmsTextView.setVisibility(View.GONE);
        }

        // These three type values get a real image loaded through the image worker. Any other
        // value falls through to a static icon or to no attachment view at all.
        if (mMessageItem.getMx2Type() == 2
         || mMessageItem.getMmsPreviewType() == 2
         || mMessageItem.getMmsPreviewType() == 6) {
            showPreview(false);
            mViews.mImageWorker.display(mImage, mViews.mAttachmentView);
        } else {
            switch (mMessageItem.getMmsPreviewType()) {
              case 3:
                  showPreview(true);
                  mViews.mAttachmentPreview.setBackgroundResource(R.drawable.message_attachment_audio);
                  break;
              case 4:
                  showPreview(true);
                  mViews.mAttachmentPreview.setBackgroundResource(R.drawable.message_attachment_video);
                  break;
              case 5:
                  showPreview(true);
                  mViews.mAttachmentPreview.setBackgroundResource(R.drawable.message_attachment_card);
                  break;
              // Unlisted preview types hide both the icon and the image view.
              default:
                  mViews.mAttachmentPreview.setVisibility(View.GONE);
                  mViews.mAttachmentView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Makes exactly one of the icon view and the image view visible and hides the other.
     */
    protected void showPreview(boolean toPrivew) {
        if (toPrivew) {
            mViews.mAttachmentPreview.setVisibility(View.VISIBLE);
            mViews.mAttachmentView.setVisibility(View.GONE);
        } else {
            mViews.mAttachmentView.setVisibility(View.VISIBLE);
            mViews.mAttachmentPreview.setVisibility(View.GONE);
        }
    }
}
