package mifx.miui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Lays its children out side by side as screens, each as wide as the view, and moves between them
 * with a horizontal swipe that snaps to a screen. While a finger drags the screens the touch state
 * is TOUCH_STATE_SCROLLING, otherwise TOUCH_STATE_REST.
 */
public class ScreenView extends ViewGroup {
    protected static final int TOUCH_STATE_REST = 0;
    protected static final int TOUCH_STATE_SCROLLING = 1;

    protected final Scroller mScroller;
    protected int mCurrentScreen;
    /** The screen a snap is moving to, or -1 when none is under way. */
    protected int mNextScreen = -1;
    private int mTouchState = TOUCH_STATE_REST;
    private final int mTouchSlop;
    private final int mMinimumFlingVelocity;
    private VelocityTracker mVelocityTracker;
    private float mLastMotionX;
    private float mDownX;
    private float mDownY;

    public ScreenView(Context context) {
        this(context, null);
    }

    public ScreenView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /** Starts on the given screen. */
    public ScreenView(Context context, AttributeSet attrs, int defaultScreen) {
        super(context, attrs);
        mScroller = new Scroller(context);
        mCurrentScreen = defaultScreen;
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinimumFlingVelocity = configuration.getScaledMinimumFlingVelocity();
    }

    public int getScreenCount() {
        return getChildCount();
    }

    public View getScreen(int index) {
        return getChildAt(index);
    }

    public int getCurrentScreen() {
        return mCurrentScreen;
    }

    public int getTouchState() {
        return mTouchState;
    }

    protected void setTouchState(MotionEvent ev, int touchState) {
        mTouchState = touchState;
    }

    /** Scrolls smoothly to the screen. */
    public void snapToScreen(int whichScreen) {
        whichScreen = Math.max(0, Math.min(whichScreen, getScreenCount() - 1));
        mNextScreen = whichScreen;
        mScroller.startScroll(mScrollX, 0, whichScreen * getWidth() - mScrollX, 0);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).layout(i * width, 0, (i + 1) * width, b - t);
        }
        if (mScroller.isFinished() && mTouchState == TOUCH_STATE_REST) {
            scrollTo(mCurrentScreen * width, 0);
        }
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), 0);
            postInvalidate();
        } else if (mNextScreen != -1) {
            mCurrentScreen = mNextScreen;
            mNextScreen = -1;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastMotionX = ev.getX();
                mDownY = ev.getY();
                setTouchState(ev, mScroller.isFinished() ? TOUCH_STATE_REST : TOUCH_STATE_SCROLLING);
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - mDownX);
                if (dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY)) {
                    mLastMotionX = ev.getX();
                    setTouchState(ev, TOUCH_STATE_SCROLLING);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setTouchState(ev, TOUCH_STATE_REST);
                break;
            default:
                break;
        }
        return mTouchState != TOUCH_STATE_REST;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mScroller.abortAnimation();
                mDownX = mLastMotionX = ev.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                if (mTouchState != TOUCH_STATE_SCROLLING && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
                    setTouchState(ev, TOUCH_STATE_SCROLLING);
                }
                if (mTouchState == TOUCH_STATE_SCROLLING) {
                    int maxX = Math.max(0, (getScreenCount() - 1) * getWidth());
                    scrollTo((int) Math.max(0, Math.min(maxX, mScrollX + mLastMotionX - ev.getX())), 0);
                    mLastMotionX = ev.getX();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mTouchState == TOUCH_STATE_SCROLLING && getWidth() > 0) {
                    mVelocityTracker.computeCurrentVelocity(1000);
                    float velocity = mVelocityTracker.getXVelocity();
                    int screen = mScrollX / getWidth();
                    float offset = (float) (mScrollX - screen * getWidth()) / getWidth();
                    // A fling goes the way it was thrown; a slow drag to the nearer screen.
                    boolean next = Math.abs(velocity) > mMinimumFlingVelocity ? velocity < 0 : offset > 0.5f;
                    snapToScreen(next ? screen + 1 : screen);
                }
                setTouchState(ev, TOUCH_STATE_REST);
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                break;
            default:
                break;
        }
        return true;
    }
}
