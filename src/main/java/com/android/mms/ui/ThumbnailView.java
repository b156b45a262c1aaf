/*
 * Draws a message-bubble thumbnail: the set image is cropped to a fixed box sized from static
 * dimension resources and clipped to the shape of a mask drawable. With no mask or no image it
 * acts as a plain ImageView. Callers set the mask and align type with setMaskDrawable, then set an
 * image through one of the setters, which also records square mode. onMeasure turns this state
 * into three rects (source crop, destination and mask bounds), and onDraw uses them. Square mode
 * narrows the box to the short-edge size, and align types 1 and 2 make the drawn image extend past
 * the view on one side.
 */
package com.android.mms.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Xfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.android.mms.MmsApp;
import com.miui.mmslite.R;

public class ThumbnailView extends ImageView {
    /**
     * Edge sizes are loaded once in the static initializer and shared by every instance; of these,
     * onMeasure reads only the large long edge, large short edge, zoom and padding values.
     */
    public static int sLargeBitmapLongEdgeSize;
    public static int sLargeBitmapShortEdgeSize;
    /**
     * Shared paint whose DST_OVER mode makes the bitmap show only where the canvas is still fully
     * or partly transparent after the mask pass.
     */
    private static Paint sPaint;
    public static int sSmallBitmapLongEdgeSize;
    public static int sSmallBitmapShortEdgeSize;
    public static int sLargeBitmapSize;
    public static int sSmallBitmapSize;
    public static int sNormalBitmapSize;

    public static int sMaskPaddingSize;
    public static int sMinBitmapSize;

    public static int sZoomSize;
    /**
     * Makes onMeasure use the short-edge size for the width instead of the long-edge size; it
     * changes only through setZoomAsSquare.
     */
    private boolean mIsZoomAsSquare;
    // Mask punched out of the canvas; the image is then drawn behind it
    private Drawable mMaskDrawable;
    private Drawable mPressedMaskDrawable;
    private static Xfermode DST_OUT;
    private static Xfermode DST_OVER;
    /**
     * Bounds for both mask drawables, and the source of the measured view size.
     */
    private Rect mMaskRect;
    /**
     * Where the cropped bitmap lands on the canvas; for align types 1 and 2 it extends past the
     * view by sZoomSize on one side.
     */
    private Rect mScaleTargetRect;
    private int mAlignType;
    /**
     * Center crop of the bitmap, in the bitmap's own pixels, with the same aspect ratio as the
     * target box.
     */
    private Rect mScaleRect;

    public ThumbnailView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Requests a layout only when the flag actually changes, because the box size depends on it;
     * an unchanged flag costs no extra pass.
     */
    private void setZoomAsSquare(final boolean zoomAsSquare) {
        if (this.mIsZoomAsSquare != zoomAsSquare) {
            this.mIsZoomAsSquare = zoomAsSquare;
            requestLayout();
        }
    }

    /**
     * Stores the mask and align type without requesting layout, so they take effect on the next
     * onMeasure.
     */
    public void setMaskDrawable(final Drawable bubbleDrawable, final int mAlignType) {
        this.mMaskDrawable = bubbleDrawable;
        this.mAlignType = mAlignType;
    }

    public void setPressedMaskDrawable(final Drawable mPressedMaskDrawable) {
        this.mPressedMaskDrawable = mPressedMaskDrawable;
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        final Drawable drawable = this.getDrawable();
        if (this.mMaskDrawable != null && drawable != null) {
            int width = drawable.getIntrinsicWidth();
            int height = drawable.getIntrinsicHeight();
            if (width > 0 && height > 0) {
                int sMaxWidth;
                if (mIsZoomAsSquare) {
                    sMaxWidth = sLargeBitmapShortEdgeSize;
                } else {
                    sMaxWidth = sLargeBitmapLongEdgeSize;
                }
                int sMaxHeight = sLargeBitmapShortEdgeSize;
                if (mAlignType == 1 || mAlignType == 2 ) {
                    sMaxWidth += ThumbnailView.sZoomSize;
                }
                // Scales by the larger ratio so the scaled image covers the whole box; e.g. a
                // 400x200 image into a 300x200 box gives max(0.75, 1.0) = 1.0, and the scaled
                // width 400 exceeds 300, so the crop is horizontal.
                final double mScale = Math.max(sMaxWidth / (double) width, sMaxHeight / (double) height);
                if ((int) (width * mScale) > sMaxWidth) {
                    // Keeps the full height and takes the middle sMaxWidth/mScale source columns;
                    // for the example, from 200 - 150 = 50 to 150 + 200 = 350.
                    mScaleRect = new Rect((int) (width / (double) 2 - sMaxWidth / (2 * mScale)), 0, (int) (sMaxWidth / (2 * mScale) + width / (double) 2), height);
                } else {
                    // Otherwise the scaled width fits and the height overflows, so the full width
                    // is kept and the middle sMaxHeight/mScale rows are taken.
                    mScaleRect = new Rect(0, (int) (height / (double) 2 - sMaxHeight / (2 * mScale)), width, (int) (sMaxHeight / (2 * mScale) + height / (double) 2));
                }
                // Padding is added after the crop is computed, so it widens the view without
                // changing the scaled image size. For align 1 with long edge 300, short edge 200,
                // zoom 10 and padding 8: the box is 310, then 318; the mask is 308x200 and the
                // target spans 8 to 318, so the last 10 px of the 310-wide image fall past the
                // right edge.
                if (this.mAlignType == 1 || this.mAlignType == 2) {
                    sMaxWidth += sMaskPaddingSize;
                    this.mMaskRect = new Rect(0, 0, sMaxWidth - sZoomSize, sMaxHeight);
                } else {
                    mMaskRect = new Rect(0, 0, sMaxWidth - sZoomSize, sMaxHeight - sZoomSize);
                }
                if (this.mAlignType == 1) {
                    this.mScaleTargetRect = new Rect(sMaskPaddingSize, 0, sMaxWidth, sMaxHeight);
                } else if (this.mAlignType == 2) {
                    // Mirror of align 1: the image starts sZoomSize left of the view and stops
                    // sMaskPaddingSize short of the mask's right edge; with the example numbers it
                    // spans -10 to 300 inside a 308-wide mask.
                    this.mScaleTargetRect = new Rect(0 - sZoomSize, 0,
                            sMaxWidth - sZoomSize - sMaskPaddingSize, sMaxHeight);
                } else {
                    // Other align types shrink the mask and the target alike by sZoomSize on both
                    // axes, so the image exactly fills the view.
                    this.mScaleTargetRect = new Rect(0, 0,
                            sMaxWidth - sZoomSize, sMaxHeight - sZoomSize);
                }
                // In this branch the parent's measure specs are ignored and the view takes the
                // mask's size.
                this.setMeasuredDimension(this.mMaskRect.width(), this.mMaskRect.height());
            } else {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
            return;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        final Drawable drawable = this.getDrawable();
        // Only a BitmapDrawable, or a LayerDrawable whose first layer is one, gets clipped; any
        // other drawable falls back to plain ImageView drawing.
        if (this.mMaskDrawable != null && drawable != null) {
            BitmapDrawable draw = null;
            if (drawable instanceof BitmapDrawable) {
                draw = (BitmapDrawable) drawable;
            } else if (drawable instanceof LayerDrawable && ((LayerDrawable)drawable).getDrawable(0) instanceof BitmapDrawable) {
                draw = (BitmapDrawable) ((LayerDrawable) drawable).getDrawable(0);
            }
            if (draw == null) {
                super.onDraw(canvas);
                return;
            }
            // Uses the rects set by onMeasure; the mask must be a NinePatchDrawable or a
            // BitmapDrawable for the casts below, and its paint mode is set again on every draw.
            this.mMaskDrawable.setBounds(this.mMaskRect);
            if (mMaskDrawable instanceof NinePatchDrawable) {
                ((NinePatchDrawable) this.mMaskDrawable).getPaint().setXfermode(DST_OUT);
            } else {
                ((BitmapDrawable) this.mMaskDrawable).getPaint().setXfermode(DST_OUT);
            }
            // The mask must be drawn first, so that the DST_OVER in sPaint places the bitmap only
            // where the mask pass left the canvas transparent.
            this.mMaskDrawable.draw(canvas);
            canvas.drawBitmap(draw.getBitmap(), this.mScaleRect, this.mScaleTargetRect, ThumbnailView.sPaint);
            // The pressed overlay is drawn last, over the image, and only for align types 1 and 2.
            if (this.isPressed() && this.mPressedMaskDrawable != null && (this.mAlignType == 1 || this.mAlignType == 2)) {
                this.mPressedMaskDrawable.setBounds(mMaskRect);
                this.mPressedMaskDrawable.draw(canvas);
            }
        } else {
            super.onDraw(canvas);
        }
    }

    @Override
    public void setImageResource(final int resId) {
        // The plain setters default to square mode. The flag is stored after the image is set and
        // is read when onMeasure runs on the next layout pass, which a changed flag requests.
        this.setImageResource(resId, true);
    }

    public void setImageDrawable(final Drawable drawable, boolean zoomAsSquare) {
        super.setImageDrawable(drawable);
        this.setZoomAsSquare(zoomAsSquare);
    }

    @Override
    public void setImageDrawable(final Drawable drawable) {
        this.setImageDrawable(drawable, true);
    }

    public void setImageBitmap(final Bitmap bitmap, final boolean isZoomAsSquare) {
        super.setImageBitmap(bitmap);
        this.setZoomAsSquare(isZoomAsSquare);
    }

    @Override
    public void setImageBitmap(final Bitmap bitmap) {
        this.setImageBitmap(bitmap, true);
    }

    public void setImageResource(final int resId, final boolean zoomAsSquare) {
        super.setImageResource(resId);
        this.setZoomAsSquare(zoomAsSquare);
    }
    static {
        // Runs once when the class loads and needs MmsApp's application to exist at that point;
        // sLargeBitmapSize and sSmallBitmapSize read the same resources as the large and small
        // long-edge fields.
        ThumbnailView.sPaint = new Paint();
        ThumbnailView.DST_OUT = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
        ThumbnailView.DST_OVER = new PorterDuffXfermode(PorterDuff.Mode.DST_OVER);
        ThumbnailView.sPaint.setXfermode(ThumbnailView.DST_OVER);
        final Resources resources = MmsApp.getApplication().getResources();
        ThumbnailView.sLargeBitmapSize = resources.getDimensionPixelSize(R.dimen.bubble_thumbnail_large_long_edge);
        ThumbnailView.sSmallBitmapSize = resources.getDimensionPixelSize(R.dimen.bubble_thumbnail_small_long_edge);
        ThumbnailView.sZoomSize = resources.getDimensionPixelSize(R.dimen.bubble_thumbnail_zoom_size);
        ThumbnailView.sMaskPaddingSize = resources.getDimensionPixelSize(R.dimen.bubble_thumbnail_padding);
        ThumbnailView.sLargeBitmapLongEdgeSize = resources.getDimensionPixelSize(R.dimen.bubble_thumbnail_large_long_edge);
        ThumbnailView.sLargeBitmapShortEdgeSize = resources.getDimensionPixelSize(R.dimen.bubble_thumbnail_large_short_edge);
        ThumbnailView.sSmallBitmapLongEdgeSize = resources.getDimensionPixelSize(R.dimen.bubble_thumbnail_small_long_edge);
        ThumbnailView.sSmallBitmapShortEdgeSize = resources.getDimensionPixelSize(R.dimen.bubble_thumbnail_small_short_edge);
        ThumbnailView.sMinBitmapSize = resources.getDimensionPixelSize(R.dimen.bubble_attachement_image_min_size);
        ThumbnailView.sNormalBitmapSize = resources.getDimensionPixelSize(R.dimen.bubble_thumbnail_normal_size);
    }
}
