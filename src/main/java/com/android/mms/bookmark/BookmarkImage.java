/*
 * Image-loader entry for a bookmarked picture message, cached per message id. When
 * getMx2Attachments returns a list, the bitmap comes through an MxHttpImage set up from the first
 * attachment. Otherwise it is read from the first page's part in the PDU. In both cases the bitmap
 * is scaled down, never up, to fit 280 by 300 dp, and processImageView sizes the view to the
 * result.
 */
package com.android.mms.bookmark;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.android.mms.MmsApp;
import com.android.mms.audio.AudioHelper;
import com.android.mms.ui.MessageItem;
import com.android.mms.ui.SimplePduPart;
import com.xiaomi.channel.tools.ImageUtils;
import com.xiaomi.mms.mx.bitmap.image.BaseImage;
import com.xiaomi.mms.mx.cache.ImageCache;
import com.xiaomi.mms.mx.data.Attachment;
import com.xiaomi.mms.utils.cache.MxHttpImage;

import mifx.miui.msim.manager.SimHelper;

public class BookmarkImage extends BaseImage {
    /**
     * Bounds in pixels, converted from dp once when the class loads.
     */
    static private float IMAGE_MAX_WIDTH =
        AudioHelper.convertdipTopx(280);
    static private float IMAGE_MAX_HEIGHT =
        AudioHelper.convertdipTopx(300);

    private MessageItem mMessageItem;

    private MxHttpImage mHttpImage;

    public BookmarkImage(MessageItem messageItem) {
        super(null, 0, 0);
        mMessageItem = messageItem;

        // Always created, but it gets keys and a SIM slot only when attachments exist; getBitmap
        // uses it only in that case.
        mHttpImage = new MxHttpImage(0);

        if (mMessageItem.getMx2Attachments() != null) {
            Attachment attachment = mMessageItem.getMx2Attachments().get(0);

            mHttpImage.setLocalKey(attachment.filename);
            mHttpImage.setRemoteKey(attachment.shareId);
            mHttpImage.setDownloadMode(1);
            mHttpImage.setSimIndex(SimHelper.getSimManager(MmsApp.getApplication())
                    .getSlotIdBySimId(mMessageItem.getSimId()));
        }
    }

    /** The attachment's image as the image viewer downloads and shows it. */
    public MxHttpImage getHttpImage() {
        return mHttpImage;
    }

    /**
     * The key is "bookmark#<msgId>#"; for example, id 42 gives "bookmark#42#". The memory and disk
     * caches share it, so entries are per message, not per attachment.
     */
    private String getKey() {
        StringBuilder builder = new StringBuilder();
        builder.append("bookmark").append("#").append(mMessageItem.getMsgId()).append("#");
        return builder.toString();
    }

    @Override
    public String getMemCacheKey() {
        return getKey();
    }

    @Override
    public String getDiskCacheKey() {
        return getKey();
    }

    @Override
    public Bitmap getBitmap(ImageCache imageCache) {
        Bitmap bitmap;
        if (mMessageItem.getMx2Attachments() == null) {
            SimplePduPart part = mMessageItem.getSimplePduDoc().getPageAppearancePart(0);
            bitmap = null;
            try {
                // Load failures are ignored; bitmap stays null, so the scaling is skipped and null
                // is returned.
                bitmap = MediaStore.Images.Media.getBitmap(MmsApp.getApplication().getContentResolver(),
                        part.getDataUri());
            } catch (Exception e) {
            }
        } else {
            bitmap = mHttpImage.getBitmap(imageCache);
        }

        if (bitmap != null) {
            float widhtScale, heightScale, scale;

            // A size that is not positive gets factor 1, which avoids dividing by zero.
            if (bitmap.getWidth() > 0) {
                widhtScale = IMAGE_MAX_WIDTH / (float) bitmap.getWidth();
            } else {
                widhtScale = 1f;
            }

            if (bitmap.getHeight() > 0) {
                heightScale = IMAGE_MAX_HEIGHT / (float) bitmap.getHeight();
            } else {
                heightScale = 1f;
            }

            // Factors are capped at 1, so small images are never enlarged.
            if (widhtScale > 1f) {
                widhtScale = 1f;
            }

            if (heightScale > 1f) {
                heightScale = 1f;
            }

            // The smaller factor keeps the aspect ratio while fitting both bounds. For example,
            // with bounds of 840 by 900 px, a 1680 by 900 bitmap gives factors 0.5 and 1, so scale
            // 0.5 yields 840 by 450.
            scale = heightScale < widhtScale ? heightScale : widhtScale;

            Matrix m = new Matrix();
            m.postScale(scale, scale);

            // Resizes only when the helper accepts the transformed rectangle; otherwise the
            // unscaled bitmap is returned.
            if (ImageUtils.isRectValidAfterTransform(bitmap.getWidth(), bitmap.getHeight(), m)) {
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                        m, true);
            }
        }

        return bitmap;
    }

    @Override
    public Bitmap getLoadingBitmap() {
        return MxHttpImage.sDefaultAttachmentThumbnailBitmap;
    }

    /**
     * Sets the view's layout size to the bitmap's pixel size; bitmap must not be null.
     */
    @Override
    public void processImageView(ImageView imageView, Bitmap bitmap) {
        imageView.getLayoutParams().width = bitmap.getWidth();
        imageView.getLayoutParams().height = bitmap.getHeight();
    }

    @Override
    public int getAsyncLoadLevel() {
        return 2;
    }

}
