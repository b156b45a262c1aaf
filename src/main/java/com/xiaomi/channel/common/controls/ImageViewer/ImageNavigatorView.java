package com.xiaomi.channel.common.controls.ImageViewer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;

/**
 * A gallery of full-screen images. A touch goes first to the touch-down listener, then to the
 * page's ViewerImageView while that is zoomed or pinched, and else pages the gallery.
 */
public class ImageNavigatorView extends Gallery {
    private OnTouchDownListener touchDownListener;
    private boolean touchTaken;

    public ImageNavigatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTouchDownListener(OnTouchDownListener listener) {
        touchDownListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            touchTaken = touchDownListener != null && touchDownListener.onTouchDown();
        }
        if (touchTaken) {
            return true;
        }
        View page = getSelectedView();
        if (page instanceof ViewerImageView) {
            MotionEvent pageEvent = MotionEvent.obtain(event);
            pageEvent.offsetLocation(-page.getLeft(), -page.getTop());
            boolean taken = ((ViewerImageView) page).handleTouch(pageEvent);
            pageEvent.recycle();
            if (taken) {
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
}
