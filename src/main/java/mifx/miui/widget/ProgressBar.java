/*
 * Extends the platform progress bar so that, when a progress drawable is styled, the filled part
 * is drawn from the progress art cut to a mask's shape. After a layout change, the content size
 * inside the padding is recorded. The progress and mask drawables are then turned into bitmaps and
 * merged with DST_IN. On each draw the result is clipped to the current progress fraction and
 * painted over the superclass drawing. Indeterminate animation frames are masked the same way.
 * Setters rebuild the bitmaps, or invalidate, only in this styled mode.
 */
package mifx.miui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.view.RemotableViewMethod;
import android.widget.RemoteViews;

import com.miui.mmslite.StyleableAttrs;

/**
 * Progress bar that, when a progress drawable is styled, draws the progress
 * and indeterminate frames cut to the shape of a mask drawable.
 */
@RemoteViews.RemoteView
public class ProgressBar extends android.widget.ProgressBar{

	/**
	 * Set true only when attribute index 0 yields a drawable; every setter and draw hook checks
	 * it.
	 */
	private boolean mIsHorizontal;

	private Drawable mProgressBar;
	private Drawable mProgressMask;

	/**
	 * Masked progress art, sized to the content area; null until the first layout with a positive
	 * size.
	 */
	private Bitmap mCuttedProgressBarBitmap;
	private Bitmap mProgressMaskBitmap;
	private Bitmap mProgressBarBitmap;

	private Drawable mProgressIndeterminate;

	private Drawable mCuttedProgressIndeterminate;

	/**
	 * Content size inside padding, taken in onLayout. Until both values are positive, no bitmaps
	 * are built.
	 */
	private int mRealWidth;

	private int mRealHeight;

	/**
	 * Created on first use with left, top and bottom fixed; only right is recomputed per draw.
	 */
	private Rect mClipRect;

	public ProgressBar(Context context) {
		this(context, null);
	}

	public ProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.progressBarStyle);
	}

	public ProgressBar(Context context, AttributeSet attrs, int defStyle) {
		this(context, attrs, defStyle, 0);
	}

	public ProgressBar(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
		// While the superclass constructor runs, mIsHorizontal is still false, so overridden
		// setters called there do only the superclass work.
		super(context, attrs, defStyle, defStyleRes);
		mIsHorizontal = false;

		// Index 0 is the progress art and index 1 the mask.
		TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttrs.ProgressCustomTheme, defStyle, defStyleRes);

		mProgressBar = a.getDrawable(0);
		mProgressMask = a.getDrawable(1);

		// Keeps the unmasked indeterminate drawable as the source for masked frames.
		mProgressIndeterminate = getIndeterminateDrawable();

		if (mProgressBar != null){
			mIsHorizontal = true;
		}
		a.recycle();
	}

	public void setProgressDrawable(Drawable d) {
	    super.setProgressDrawable(d);
		if (mIsHorizontal && d != null && mProgressBar != d){
			mProgressBar = d;
			updateProgressDrawables();
			postInvalidate();
		}
	}
	
	public void setIndeterminateDrawable(Drawable d) {
        super.setIndeterminateDrawable(d);
        if (mIsHorizontal && d != null && mProgressIndeterminate != d) {
            mProgressIndeterminate = d;
            postInvalidate();
        }
    }
	
	/**
	 * Puts d in the superclass progress slot without touching mProgressBar, so the superclass
	 * draws it beneath the masked overlay.
	 */
	public void setBgDrawable(Drawable d) {
		if (mIsHorizontal && d != null && getBgDrawable() != d){
			super.setProgressDrawable(d);
			postInvalidate();
		}
	}
	
	public Drawable getBgDrawable() {
		return getBackground();
	}

	public void setProgressMaskDrawable(Drawable d) {
		if (mIsHorizontal && d != null && mProgressMask != d) {
			mProgressMask = d;
			updateProgressDrawables();
			postInvalidate();
		}
	}

    @RemotableViewMethod
    public synchronized void setProgress(int progress) {
    	super.setProgress(progress);
    	if (mIsHorizontal) {
    		// Invalidates so the next draw recomputes the clip width.
    		postInvalidate();
		}
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
		if (mIsHorizontal){
            drawProgress(canvas);
        }
    }

    private void drawProgress(Canvas canvas) {
        // Nothing is drawn in indeterminate mode or before the masked bitmap exists.
        if (mRealWidth > 0 && mRealHeight > 0 && !isIndeterminate() && 
        		mCuttedProgressBarBitmap != null) {
            Rect clipRect = getClipRect();
            canvas.clipRect(clipRect);
            canvas.drawBitmap(mCuttedProgressBarBitmap, mPaddingLeft, mPaddingTop, null);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mIsHorizontal && changed) {
            mRealWidth = getWidth() - mPaddingLeft - mPaddingRight;
            mRealHeight = getHeight() - mPaddingTop - mPaddingBottom;
            updateProgressDrawables();
        }
    }

    private Rect getClipRect() {
        if (mClipRect == null) {
            mClipRect = new Rect();
            mClipRect.left = mPaddingLeft;
            mClipRect.top = mPaddingTop;
            mClipRect.bottom = getHeight() - mPaddingBottom;
        }

        // Example: max 100, progress 40, width 300 gives 40*300/100 = 120 px. The long math keeps
        // progress*width from overflowing; a max of 0 yields an empty clip.
        long clipWidth = getMax() > 0 ? ((long) getProgress() * (long) mRealWidth / getMax()) : 0;
        mClipRect.right = mClipRect.left + (int)clipWidth;
        return mClipRect;
    }

    /**
     * Bar and mask bitmaps are built first, since the indeterminate frames and the cut bitmap both
     * read them. Each older bitmap is recycled before it is replaced.
     */
    private void updateProgressDrawables() {
        if (mRealWidth > 0 && mRealHeight > 0) {
            if (mProgressBarBitmap != null) {
                mProgressBarBitmap.recycle();
            }
            mProgressBarBitmap = drawable2Bitmap(mProgressBar);
            if (mProgressMaskBitmap != null) {
                mProgressMaskBitmap.recycle();
            }
            mProgressMaskBitmap = drawable2Bitmap(mProgressMask);

            // The view is hidden while the old masked frames are recycled and new ones installed,
            // then shown again.
            if (mCuttedProgressIndeterminate != null) {
                setVisibility(INVISIBLE);
                recycleIndeterminate(mCuttedProgressIndeterminate);
            }
            mCuttedProgressIndeterminate = tileifyIndeterminateMiui(mProgressIndeterminate);
            super.setIndeterminateDrawable(mCuttedProgressIndeterminate);
            setVisibility(VISIBLE);

            if (mCuttedProgressBarBitmap != null) {
                mCuttedProgressBarBitmap.recycle();
            }
            mCuttedProgressBarBitmap = cutBitmapWithMask(mProgressBarBitmap, mProgressMaskBitmap);
        }
    }

    /**
     * A bitmap drawable is copied at its own pixel size. A nine-patch is rendered at the content
     * size. Any other type gives null, and cutBitmapWithMask then skips that layer.
     */
    private Bitmap drawable2Bitmap(Drawable drawable) {
        Bitmap bitmap = null;
        if (drawable instanceof BitmapDrawable) {
            Bitmap src = ((BitmapDrawable) drawable).getBitmap();
            bitmap = src != null ? src.copy(Bitmap.Config.ARGB_8888, false) : null;
        } else if (drawable instanceof NinePatchDrawable) {
            bitmap = Bitmap.createBitmap(mRealWidth, mRealHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, mRealWidth, mRealHeight);
            drawable.draw(canvas);
        }
        return bitmap;
    }

    private Bitmap cutDrawableWithMask(Drawable srcDrawable, Bitmap maskBitmap){
        Bitmap srcBitmap = ((BitmapDrawable)srcDrawable).getBitmap();
        return cutBitmapWithMask(srcBitmap, maskBitmap);
    }

    /**
     * DST_IN keeps the source pixels scaled by the mask's alpha. A null source gives a transparent
     * result, and a null mask leaves the source uncut.
     */
    private Bitmap cutBitmapWithMask(Bitmap srcBitmap, Bitmap maskBitmap){
        Bitmap outputBitmap = Bitmap.createBitmap(mRealWidth, mRealHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(outputBitmap);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
                | Paint.FILTER_BITMAP_FLAG));
        if (srcBitmap != null) {
            canvas.drawBitmap(srcBitmap, 0, 0, null);
        }
        if (maskBitmap != null) {
            Paint paint = new Paint();
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            canvas.drawBitmap(maskBitmap, 0, 0, paint);
        }
        return outputBitmap;
    }

	/**
	 * Frees the frame bitmaps of a masked animation built earlier by tileifyIndeterminateMiui.
	 */
	private void recycleIndeterminate(Drawable d) {
		if (d instanceof AnimationDrawable){
			AnimationDrawable ad = (AnimationDrawable)d;
			for (int i = 0; i < ad.getNumberOfFrames(); i++){
				Drawable tmpDes = ad.getFrame(i);
				if (tmpDes instanceof BitmapDrawable){
					((BitmapDrawable)tmpDes).getBitmap().recycle();
				}
			}
		}
	}

	/**
	 * Only an AnimationDrawable is replaced, and only when a mask is set and the size is known.
	 * Frames that are not bitmap drawables are dropped, and each kept frame keeps its duration.
	 * Level 10000 is the full level.
	 */
	public Drawable tileifyIndeterminateMiui(Drawable drawable) {
		if (mProgressMask != null && mRealWidth > 0 && mRealHeight > 0){
			if (drawable instanceof AnimationDrawable){
				AnimationDrawable s = (AnimationDrawable)drawable;
				int N = s.getNumberOfFrames();
				AnimationDrawable tmpDrawable = new AnimationDrawable();
				tmpDrawable.setOneShot(s.isOneShot());
				for (int i = 0; i < N; i++) {
					Drawable f = s.getFrame(i);
					if (f instanceof BitmapDrawable){
						f.setLevel(10000);
						int duration = s.getDuration(i);
						Bitmap desBitmap = cutDrawableWithMask(f, mProgressMaskBitmap);
						tmpDrawable.addFrame(new BitmapDrawable(desBitmap), duration);
					}
				}
				tmpDrawable.setLevel(10000);
				tmpDrawable.setBounds(0, 0, mRealWidth, mRealHeight);
				drawable = tmpDrawable;
			}
		}
		return drawable;
	}
}
