/*
 * TextView that ignores its own text and draws the mText string with a Paint passed in, at the
 * view's centre raised by a padding taken from resources. setText stores the string and calls
 * invalidate, so onDraw repaints with the new value.
 */
package app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.TextView;

import com.miui.mmslite.R;

public class IndexOverlayView extends TextView {
    private Paint mPaint = null;
    private String mText = "";
    private int paddingTop;

    public IndexOverlayView(Context ctx, Paint paint) {
        super(ctx);

        mPaint = paint;

        paddingTop = (int) getResources().getDimension(R.dimen.alphabet_indexer_overlay_padding_top);
    }

    /**
     * Overloads the String form only; the CharSequence text TextView keeps is left as it is.
     */
    public void setText(String text) {
        mText = text;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mPaint == null || mText == null) {
            return;
        }
        // Ascent is negative, so height 100, ascent -30 and descent 10 give a baseline of (100 -
        // 10 + 30) / 2 = 60, minus paddingTop.
        float textY = (getMeasuredHeight() - mPaint.descent() - mPaint.ascent()) / 2 - paddingTop;
        // This is the centre point; the text is centred on it only if the paint's alignment is
        // CENTER.
        float textX = getMeasuredWidth()/2;
        canvas.drawText(mText, textX, textY, mPaint);
    }
}
