/*
 * Sends touches that no child handles to one chosen descendant view. The child views get first
 * pick through the normal dispatch, and only an unhandled event is shifted into the chosen view's
 * coordinates and handed to it.
 */
package mifx.miui.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

public class LinearLayoutWithDefaultTouchRecepient extends LinearLayout {

    /**
     * Scratch rect reused for each redirected event, so dispatch allocates nothing.
     */
    private final Rect mTempRect = new Rect();
    private View mDefaultTouchRecepient;

    public LinearLayoutWithDefaultTouchRecepient(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LinearLayoutWithDefaultTouchRecepient(Context context) {
        super(context);
    }

    public void setDefaultTouchRecepient(View view) {
        mDefaultTouchRecepient = view;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mDefaultTouchRecepient == null) {
            return super.dispatchTouchEvent(ev);
        }

        // Children keep priority; the fallback sees only events they return false for.
        if (super.dispatchTouchEvent(ev)) {
            return true;
        }

        mTempRect.set(0, 0, 0, 0);
        // Starting from an empty rect, the result is this layout's origin in the recipient's
        // coordinates; for a recipient at y=100, a touch at y=150 becomes y=50. The recipient must
        // be a descendant of this layout.
        offsetRectIntoDescendantCoords(mDefaultTouchRecepient, mTempRect);
        // Changes the event in place, so the caller's event keeps the shifted location.
        ev.setLocation(ev.getX() + mTempRect.left, ev.getY() + mTempRect.top);
        return mDefaultTouchRecepient.dispatchTouchEvent(ev);
    }
}
