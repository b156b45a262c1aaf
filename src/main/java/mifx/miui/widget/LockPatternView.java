package mifx.miui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A 3 x 3 grid of dots on which the user draws an unlock pattern with a finger. Each dot touched
 * joins the pattern once; lifting the finger hands the pattern to the listener, and the view then
 * takes no input until enableInput.
 */
public class LockPatternView extends View {

    /** One dot of the grid. */
    public static class Cell {
        private static final Cell[][] sCells = new Cell[3][3];

        static {
            for (int row = 0; row < 3; row++) {
                for (int column = 0; column < 3; column++) {
                    sCells[row][column] = new Cell(row, column);
                }
            }
        }

        private final int row;
        private final int column;

        private Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        public static Cell of(int row, int column) {
            if (row < 0 || row > 2 || column < 0 || column > 2) {
                throw new IllegalArgumentException("row and column must be in 0..2");
            }
            return sCells[row][column];
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }

        @Override
        public String toString() {
            return "(row=" + row + ",clmn=" + column + ")";
        }
    }

    /** How the drawn pattern is shown: as entered, as a demonstration, or as rejected. */
    public enum DisplayMode {
        Correct, Animate, Wrong
    }

    public interface OnPatternListener {
        void onPatternStart();

        void onPatternCleared();

        void onPatternCellAdded(List<Cell> pattern);

        void onPatternDetected(List<Cell> pattern);
    }

    private final ArrayList<Cell> mPattern = new ArrayList<Cell>(9);
    private final boolean[][] mChecked = new boolean[3][3];
    private final Paint mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnPatternListener mOnPatternListener;
    private DisplayMode mDisplayMode = DisplayMode.Correct;
    private boolean mInputEnabled = true;
    private boolean mInStealthMode;
    private boolean mTactileFeedbackEnabled = true;

    public LockPatternView(Context context) {
        this(context, null);
    }

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPathPaint.setStyle(Paint.Style.STROKE);
        mPathPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setOnPatternListener(OnPatternListener listener) {
        mOnPatternListener = listener;
    }

    public void setTactileFeedbackEnabled(boolean enabled) {
        mTactileFeedbackEnabled = enabled;
    }

    /** In stealth mode the path of a pattern being entered is not drawn. */
    public void setInStealthMode(boolean inStealthMode) {
        mInStealthMode = inStealthMode;
    }

    public void setDisplayMode(DisplayMode displayMode) {
        mDisplayMode = displayMode;
        invalidate();
    }

    public void clearPattern() {
        mPattern.clear();
        for (boolean[] row : mChecked) {
            Arrays.fill(row, false);
        }
        mDisplayMode = DisplayMode.Correct;
        invalidate();
    }

    public void enableInput() {
        mInputEnabled = true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mInputEnabled || !isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                clearPattern();
                if (mOnPatternListener != null) {
                    mOnPatternListener.onPatternCleared();
                }
                if (addCellAt(event.getX(), event.getY()) && mOnPatternListener != null) {
                    mOnPatternListener.onPatternStart();
                    mOnPatternListener.onPatternCellAdded(new ArrayList<Cell>(mPattern));
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                for (int i = 0; i < event.getHistorySize(); i++) {
                    onMove(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                onMove(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!mPattern.isEmpty() && event.getAction() == MotionEvent.ACTION_UP) {
                    mInputEnabled = false;
                    if (mOnPatternListener != null) {
                        mOnPatternListener.onPatternDetected(new ArrayList<Cell>(mPattern));
                    }
                }
                invalidate();
                return true;
            default:
                return false;
        }
    }

    private void onMove(float x, float y) {
        boolean first = mPattern.isEmpty();
        if (addCellAt(x, y) && mOnPatternListener != null) {
            if (first) {
                mOnPatternListener.onPatternStart();
            }
            mOnPatternListener.onPatternCellAdded(new ArrayList<Cell>(mPattern));
        }
    }

    /** Adds the dot under (x, y) when the touch is near its centre and the dot is still free. */
    private boolean addCellAt(float x, float y) {
        float cellWidth = getCellWidth();
        float cellHeight = getCellHeight();
        int column = (int) ((x - getPaddingLeft()) / cellWidth);
        int row = (int) ((y - getPaddingTop()) / cellHeight);
        if (row < 0 || row > 2 || column < 0 || column > 2 || mChecked[row][column]) {
            return false;
        }
        float dx = x - centerX(column);
        float dy = y - centerY(row);
        float hitRadius = Math.min(cellWidth, cellHeight) / 3;
        if (dx * dx + dy * dy > hitRadius * hitRadius) {
            return false;
        }
        mChecked[row][column] = true;
        mPattern.add(Cell.of(row, column));
        if (mTactileFeedbackEnabled) {
            performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY,
                    HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
        }
        invalidate();
        return true;
    }

    private float getCellWidth() {
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / 3f;
    }

    private float getCellHeight() {
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / 3f;
    }

    private float centerX(int column) {
        return getPaddingLeft() + (column + 0.5f) * getCellWidth();
    }

    private float centerY(int row) {
        return getPaddingTop() + (row + 0.5f) * getCellHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        boolean showPath = !mInStealthMode || mDisplayMode == DisplayMode.Wrong;
        int pathColor = mDisplayMode == DisplayMode.Wrong ? Color.RED : Color.rgb(0x19, 0x76, 0xd2);
        float radius = Math.min(getCellWidth(), getCellHeight()) / 10;
        mPathPaint.setColor(pathColor);
        mPathPaint.setStrokeWidth(radius);
        if (showPath) {
            for (int i = 1; i < mPattern.size(); i++) {
                Cell from = mPattern.get(i - 1);
                Cell to = mPattern.get(i);
                canvas.drawLine(centerX(from.column), centerY(from.row), centerX(to.column),
                        centerY(to.row), mPathPaint);
            }
        }
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                boolean lit = mChecked[row][column] && showPath;
                mDotPaint.setColor(lit ? pathColor : Color.GRAY);
                canvas.drawCircle(centerX(column), centerY(row), lit ? radius * 1.5f : radius, mDotPaint);
            }
        }
    }
}
