/*
 * Full-screen popup that shows an inflated guide layout over a vertical three-color gradient. It
 * can fade out and close itself after a delay. One of the show overloads records the anchor view
 * and places the window, optionally queuing the timed fade. The anchor is later read by the touch
 * handler, which closes the popup on a press inside the anchor's bounds. Touch handling only
 * reaches that handler when outside-touch dismissal has been disabled.
 */
package mifx.miui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.PopupWindow;

import com.miui.mmslite.R;

public class NewGuidePopupWindow extends PopupWindow implements View.OnTouchListener {

	Context mContext;
	ViewGroup mPopupView;
	private View mAnchor;
	private Resources mResources;
	/**
	 * Fades the content out, then closes the window. Both steps check isShowing, because the popup
	 * may already have been closed before the runnable runs or while the fade plays.
	 */
	private Runnable mDissmissRunnable = new Runnable() {
		public void run() {
            if (isShowing()){
	            Animation anim = AnimationUtils.loadAnimation(mContext, android.R.anim.fade_out);
	            anim.setAnimationListener(new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
			                if (isShowing()) {
			                    dismiss();
			                }						
					}
				});
	            mPopupView.startAnimation(anim);
            }
		}
	};

	public NewGuidePopupWindow(Context context, int layout) {
		super(context);
		mContext = context;
		init(layout);
	}

	/**
	 * mResources must be set before the gradient call below, because that call reads the colors
	 * through it.
	 */
	private void init(int layout) {

		mPopupView = (ViewGroup) LayoutInflater.from(mContext).inflate(
				layout, null, false);
		mResources = mContext.getResources();

		setContentView(mPopupView);
		setWidth(WindowManager.LayoutParams.FILL_PARENT);
		setHeight(WindowManager.LayoutParams.FILL_PARENT);
		setFocusable(true);
		// The popup window itself takes no touches.
		setTouchable(false);
		setLayoutInScreenEnabled(true);
		setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setBackgroundGradientOrientation(GradientDrawable.Orientation.TOP_BOTTOM);
        update();
	}

	/**
	 * Builds the background from the three guide colors in the given direction and applies it at
	 * once with update().
	 */
	public void setBackgroundGradientOrientation(GradientDrawable.Orientation orientation) {
        int[] colors = { mResources.getColor(R.color.guide_gradient_begin_color),   
        		mResources.getColor(R.color.guide_gradient_center_color),   
        		mResources.getColor(R.color.guide_gradient_end_color)};  
  
        GradientDrawable gradientDrawable = new GradientDrawable(orientation, colors);  
        
		setBackgroundDrawable(gradientDrawable);
		update();
	}
	
	public void show(View parent, boolean isDismiss) {
        show(parent, 0, 0, Gravity.LEFT|Gravity.TOP, isDismiss);
    }
    
    public void show(View parent, int marginLeft, int marginTop, boolean isDismiss) {
        show(parent, marginLeft, marginTop, Gravity.LEFT|Gravity.TOP, isDismiss);
    }

    /**
     * Only parent, gravity and isDismiss affect placement and timing; the window is always placed
     * at offset 0,0. With isDismiss set, the fade starts 5000 ms later.
     */
    public void show(View parent, int marginLeft, int marginTop, int gravity, boolean isDismiss) {
        mAnchor = parent;
        showAtLocation(parent, gravity, 0, 0);
        if (isDismiss) {
            mPopupView.postDelayed(mDissmissRunnable, 5000);
        }
    }
    
    /**
     * Enabling removes the interceptor and leaves the default popup handling in place. Disabling
     * routes every touch through onTouch below.
     */
    public void enableOutSideWindowTouchDismiss(boolean enable) {
    	setTouchInterceptor(enable ? null : this);
    }

    /**
     * Assumes a show overload has already set mAnchor. A press inside the anchor's window
     * rectangle, edges included, closes the popup. ACTION_OUTSIDE returns false so default
     * handling still runs. Every other event is consumed.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        int[] anchorPosition = new int[2];
        mAnchor.getLocationInWindow(anchorPosition);

        if((event.getAction() == MotionEvent.ACTION_DOWN)
            && ((x >= anchorPosition[0])
                    && (x <= anchorPosition[0] + mAnchor.getWidth())
              && (y >= anchorPosition[1])
            && (y <= anchorPosition[1] + mAnchor.getHeight()))) {
        	dismiss();
        } else if(event.getAction() == MotionEvent.ACTION_OUTSIDE) {
        	return false;
        }
        return true;
    }
}
