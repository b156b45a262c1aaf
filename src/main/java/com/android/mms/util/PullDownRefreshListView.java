/*
 * A list view whose top header stretches as the user drags down from the top of the list, swaps
 * its text once the stretch passes a threshold, and on release either shrinks back or starts a
 * refresh. Touch handling in dispatchTouchEvent sets mCurOffsetY and the container height.
 * BuncingHandler then calls doAnimation once per 16 ms frame to shrink the header. RefreshTask
 * marks mIsRefreshing, calls the listener before, during and after the background work, and then
 * queues the same shrink. None of the pull-down handling runs until setCanPullDown(true) is
 * called.
 */
package com.android.mms.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.miui.mmslite.R;
import com.xiaomi.channel.tools.AsyncTaskUtils;

import java.lang.ref.WeakReference;

public class PullDownRefreshListView extends EditableListView {
    private static final int MSG_BUNCING_BACK = 0;
    /**
     * Delay in milliseconds between shrink frames; doAnimation also uses it as the time step, so
     * each frame removes speed times 16 pixels.
     */
    private final int FRAME_DURATION = 16;
    /**
     * Base shrink speed per millisecond in density-independent units; init converts it to pixels.
     */
    private final float MAXIMUM_VELOCITY = 1.5f;

    public interface OnRefreshListener {
        public void onPullDownStarted();
        public boolean onBeforeRefresh();
        public boolean doRefreshInBackground();
        public void onPostRefresh(boolean cancelled);
    }

    public interface OnInterceptListener {
        public boolean needInterceptAnimation();
        public void onInterceptAnimation();
    }

    private boolean isDown = false;
    private float mStartY = 0;
    /**
     * Extra header height in pixels on top of mOriHeight; touch moves grow it, doAnimation shrinks
     * it and RefreshTask reads and sets it.
     */
    int mCurOffsetY = 0;
    boolean mIsRefreshing = false;
    OnRefreshListener mRefreshListener;
    /**
     * The handler holds the view only through a weak reference, so queued frames do not keep the
     * view reachable.
     */
    BuncingHandler mHandler = new BuncingHandler(this);
    private boolean mCanRefresh = false;
    private View mHeader = null;
    View mContainer = null;
    private ImageView mBkgImgView = null;
    int mOriHeight = 0;
    /**
     * Cap on total header height; it stays unlimited until setHeaderBackground or
     * setMaxPullDownFromRes sets a value.
     */
    private int mMaxHeaderHeight = Integer.MAX_VALUE;
    private boolean mPullDownEnabled = true;
    private CharSequence mPullDownToRefreshText;
    private CharSequence mReleaseText;
    /**
     * Offset in pixels past which a release starts a refresh; during a refresh the shrink also
     * stops at this offset.
     */
    private int mTriggerRefreshThreshold;
    private Animation mAnimRotate;
    private Animation mAnimRotateBack;

    private float mTouchY;
    private boolean mShowRefreshProgress = true;
    private float mOffsetY = 0;
    private boolean mIsDragging = false;
    private boolean mIsPressing = false;
    private OnInterceptListener mInterceptListener;

    private float mMaximumVelocity;
    private boolean mCanPullDown = false;

    public PullDownRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PullDownRefreshListView(Context context) {
        super(context);
        init();
    }

    public void setRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
    }

    public void setInterceptListener(OnInterceptListener listener){
        mInterceptListener = listener;
    }

    public void setShowRefreshProgress(boolean show) {
        mShowRefreshProgress = show;
    }

    public boolean isRefreshing() {
        return mIsRefreshing;
    }

    public boolean isDragging() {
        return mIsDragging;
    }

    public boolean isPressing() {
        return mIsPressing;
    }

    /**
     * The guard skips the call while a refresh runs or when no listener is set;
     * RefreshTask.onPreExecute checks mIsRefreshing again.
     */
    public void doRefresh() {
        if (!mIsRefreshing && mRefreshListener != null) {
            AsyncTaskUtils.executeOnPool(2, new RefreshTask(this), new Void[0]);
        }

    }

    public void setHeaderBackground(Drawable d) {
        if (mBkgImgView != null) {
            mBkgImgView.setImageDrawable(d);
            // A drawable with no minimum width leaves the height and the cap unchanged.
            int imageWidth = d.getMinimumWidth();
            int imageHeight = d.getMinimumHeight();
            if (imageWidth > 0) {
                DisplayMetrics metric = new DisplayMetrics();
                ((Activity)this.getContext()).getWindowManager().getDefaultDisplay().getMetrics(metric);
                int screenWidth = metric.widthPixels;
                // Scales the image to screen width and keeps its aspect ratio, e.g. a 720x360
                // image on a 1080 px screen gives 1080*360/720 = 540 px, which also becomes the
                // pull cap.
                int calcHeight = screenWidth * imageHeight / imageWidth;
                ViewGroup.LayoutParams lp = mBkgImgView.getLayoutParams();
                lp.height = calcHeight;
                mMaxHeaderHeight = calcHeight;
                mBkgImgView.setLayoutParams(lp);
            }
        }
    }

    public void setOriHeight(int height) {
        mOriHeight = height;
        // Needs the inflated header, since it sets both the pull container and the empty view
        // inside it to the resting height.
        View headContainer = findViewById(R.id.pull_header);
        headContainer.getLayoutParams().height = mOriHeight;
        final View emptyView = mHeader.findViewById(R.id.empty_view);
        emptyView.getLayoutParams().height = mOriHeight;
    }

    public void setPullDownEnabled(boolean enabled) {
        mPullDownEnabled = enabled;
    }

    public void setPullDownHeaderVisibility(int visibility) {
        findViewById(R.id.pull_header_container).setVisibility(visibility);
    }

    public void setPullDownTextShadow(float r, float dx, float dy, int color) {
        TextView tv = (TextView) findViewById(R.id.pull_header_txt);
        tv.setShadowLayer(r, dx, dy, color);
    }

    public void setPullDownTextColor(int color) {
        TextView tv = (TextView) findViewById(R.id.pull_header_txt);
        tv.setTextColor(color);
    }

    public void setPullDownTextSize(int unit, float size) {
        TextView tv = (TextView) findViewById(R.id.pull_header_txt);
        tv.setTextSize(unit, size);
    }

    public void setPullDownText(CharSequence text, CharSequence releaseText) {
        mPullDownToRefreshText = text;
        TextView tv = (TextView) findViewById(R.id.pull_header_txt);
        tv.setText(mPullDownToRefreshText);
        mReleaseText = releaseText;
    }

    public void setPullDownLine2TextShadow(float r, float dx, float dy, int color) {
        TextView tv = (TextView) findViewById(R.id.pull_header_txt_line2);
        tv.setShadowLayer(r, dx, dy, color);
    }

    public void setPullDownTextColorLine2(int color) {
        TextView tv = (TextView) findViewById(R.id.pull_header_txt_line2);
        tv.setTextColor(color);
    }

    public void setPullDownLine2Text(CharSequence text) {
        TextView tv = (TextView) findViewById(R.id.pull_header_txt_line2);
        if (!TextUtils.isEmpty(text)) {
            tv.setVisibility(View.VISIBLE);
            tv.setText(text);
        } else {
            tv.setVisibility(View.GONE);
        }
        // The second line always ends up hidden.
        tv.setVisibility(View.GONE);
    }

    public void setMaxPullDownFromRes(int resId) {
        mMaxHeaderHeight = getResources().getDimensionPixelSize(resId);
    }

    public void clearPullDownHeader() {
        if (mHeader != null) {
            removeHeaderView(mHeader);
            mHeader = null;
        }
        // Dropping the listener releases the animation's callbacks; after this,
        // addPullDownHeaderView must run again before the drag and shrink code reads mContainer.
        if (mAnimRotate != null) {
            mAnimRotate.setAnimationListener(null);
            mAnimRotate = null;
        }
        mBkgImgView = null;
        mContainer = null;

    }

    private void init() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            this.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
        // In a layout preview the method returns here, so no resources are loaded and no header is
        // added.
        if (isInEditMode()) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        // With density 3 this gives 1.5*3+0.5 = 5 px per ms, so each frame shrinks by 80 px while
        // refreshing and by 40 px otherwise.
        mMaximumVelocity = MAXIMUM_VELOCITY * density + 0.5f;
        mPullDownToRefreshText = getContext().getString(R.string.pull_down_search);
        mReleaseText = getContext().getString(R.string.release_to_search);
        mTriggerRefreshThreshold = getResources().getDimensionPixelSize(R.dimen.pull_down_search_threshold);
        addPullDownHeaderView();
    }


    public void addPullDownHeaderView() {
        mHeader = LayoutInflater.from(getContext()).inflate(R.layout.pull_header, null);
        mContainer = mHeader.findViewById(R.id.pull_header);
        mBkgImgView = (ImageView) mHeader.findViewById(R.id.img_bkg);
        addHeaderView(mHeader);
    }

    public void setCanPullDown(boolean b) {
        mCanPullDown = b;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // With pull-down off, events go straight to the list.
        if (!mCanPullDown) {
            return super.dispatchTouchEvent(event);
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                mTouchY = mOffsetY = event.getY();
                mIsPressing = true;
                if (mPullDownEnabled) {
                    mCanRefresh = false;
                    // A position of 0 or below at the top edge below the resting header means the
                    // header row or nothing is there, so the list is scrolled to its top.
                    if (!mIsRefreshing && pointToPosition(this.getPaddingLeft(), this.getPaddingTop()+mOriHeight) <= 0) {
                        isDown = true;
                        mStartY = event.getY();
                        if (mRefreshListener != null)
                            mRefreshListener.onPullDownStarted();
                    }
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // A move of more than 30 px from the press point counts as dragging, for
                // isDragging.
                if ((Math.abs(event.getY() - mOffsetY) > 30)) {
                    mIsDragging = true;
                }
                if (isDown) {
                    TextView txt = (TextView) findViewById(R.id.pull_header_txt);
                    float ccY = event.getY();
                    // Ignores the first 10 px, then stretches by half the finger travel, e.g. a
                    // 210 px drag gives a 100 px offset.
                    if (ccY - mStartY > 10) {
                        ViewGroup.LayoutParams lp = mContainer.getLayoutParams();
                        mCurOffsetY = (int) ((ccY - mStartY) / 2);
                        if (mCurOffsetY + mOriHeight < mMaxHeaderHeight) {
                            lp.height = mCurOffsetY + mOriHeight;
                            mContainer.setLayoutParams(lp);
                            // The text only changes when the side of the threshold changes, so
                            // setText is not called on every move.
                            if (mCurOffsetY >= mTriggerRefreshThreshold) {
                                if (!mCanRefresh) {
                                    txt.setText(mReleaseText);
                                    mCanRefresh = true;
                                }
                            } else {
                                if (mCanRefresh) {
                                    txt.setText(mPullDownToRefreshText);
                                    mCanRefresh = false;
                                }
                            }
                        } else {
                            // At the cap the height is left as it is, but the offset is pinned so
                            // the shrink starts from the capped size.
                            mCurOffsetY = Math.max(0, mMaxHeaderHeight - mOriHeight);
                        }
                        // The list gets a cancel instead of the move, so it neither scrolls nor
                        // keeps a pressed item while the header stretches; returning true consumes
                        // the move.
                        event.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(event);
                        return true;
                    }
                    break;
                } else if (mPullDownEnabled && !isDown && !mIsRefreshing && getFirstVisiblePosition() <= 0
                        && mHeader.getTop() >= 0) {
                    isDown = true;
                    mStartY = event.getY();
                    mCanRefresh = false;
                    if (mRefreshListener != null)
                        mRefreshListener.onPullDownStarted();
                }
                break;
            }
            case MotionEvent.ACTION_UP:{
                mIsDragging = false;
                mIsPressing = false;
                mOffsetY = 0;
                if (isDown) {
                    // When the intercept listener takes over a release past the threshold, isDown
                    // stays true; a later cancel, onViewHide or resume then shrinks the header.
                    if(mInterceptListener != null && mInterceptListener.needInterceptAnimation()){
                        if(mCanRefresh){
                            mInterceptListener.onInterceptAnimation();
                        }else{
                            mHandler.sendEmptyMessage(MSG_BUNCING_BACK);
                            isDown = false;
                        }
                    }else{
                        // The shrink runs on a later message, so if the refresh has set
                        // mIsRefreshing by then, doAnimation stops at the threshold rather than
                        // collapsing.
                        mHandler.sendEmptyMessage(MSG_BUNCING_BACK);
                        if (mCanRefresh) {
                            doRefresh();
                        }
                        isDown = false;
                    }
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL:
                mIsDragging = false;
                mIsPressing = false;
                mOffsetY = 0;
                // A cancelled gesture shrinks an open header like a release, but never starts a
                // refresh.
                onViewHide();
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    public void onViewHide() {
        if (isDown) {
            mHandler.sendEmptyMessage(MSG_BUNCING_BACK);
        }
        isDown = false;
    }

    /**
     * Shrinks any pull in progress, then starts a refresh, which onPreExecute opens to the default
     * header height when no pull offset remains.
     */
    public void resume() {
        onViewHide();
        doRefresh();
    }

    /**
     * Runs one shrink frame and queues the next; it stops queueing when it reaches the threshold
     * during a refresh or zero otherwise. Because mCurOffsetY is an int, each frame's float step
     * is truncated.
     */
    final void doAnimation() {
        ViewGroup.LayoutParams lp = mContainer.getLayoutParams();
        if (mCurOffsetY >= 0) {
            float speed = mIsRefreshing ? mMaximumVelocity : mMaximumVelocity / 2;
            mCurOffsetY -= speed * FRAME_DURATION;
            // While refreshing, the header is held open at the threshold; removeMessages drops any
            // extra queued frames.
            if (mIsRefreshing && mCurOffsetY <= mTriggerRefreshThreshold) {
                mCurOffsetY = mTriggerRefreshThreshold;
                lp.height = mCurOffsetY + mOriHeight;
                mContainer.setLayoutParams(lp);
                mHandler.removeMessages(MSG_BUNCING_BACK);
                return;

            }
            // Fully collapsed: the resting height and the pull prompt text are restored for the
            // next gesture.
            if (mCurOffsetY <= 0) {
                mCurOffsetY = 0;
                lp.height = mCurOffsetY + mOriHeight;
                mContainer.setLayoutParams(lp);
                mHandler.removeMessages(MSG_BUNCING_BACK);
                TextView txt = (TextView) findViewById(R.id.pull_header_txt);
                txt.setText(mPullDownToRefreshText);
                return;
            }

            lp.height = mCurOffsetY + mOriHeight;
            mContainer.setLayoutParams(lp);
        }
        mHandler.sendEmptyMessageDelayed(MSG_BUNCING_BACK, FRAME_DURATION);
    }

    static final class BuncingHandler extends Handler {
        private WeakReference<PullDownRefreshListView> mReference;

        public BuncingHandler(PullDownRefreshListView listView) {
            mReference = new WeakReference<PullDownRefreshListView>(listView);
        }

        @Override
        public void handleMessage(Message msg) {
            PullDownRefreshListView listView = mReference.get();
            if (listView != null) {
                if (msg.what == MSG_BUNCING_BACK) {
                    listView.doAnimation();
                }
                super.handleMessage(msg);
            }
        }

    }

    /**
     * Runs on the UI thread before and after the work and holds a strong reference to the view
     * until it finishes.
     */
    static class RefreshTask extends AsyncTask<Void, Void, Boolean> {
        final PullDownRefreshListView listView;
        private boolean taskCancelled = false;
        RefreshTask(PullDownRefreshListView listView){
            this.listView = listView;
        }

        @Override
        protected void onPreExecute(){
            // A second task started while one runs marks itself cancelled, so its background step
            // skips the listener.
            if(listView.mIsRefreshing){
                taskCancelled = true;
            }else{
                listView.mIsRefreshing = true;
                TextView txt = (TextView) listView.findViewById(R.id.pull_header_txt);
                ViewGroup.LayoutParams lp = listView.mContainer.getLayoutParams();
                // A refresh started without a pull, for example from resume, opens the header to
                // the default pull-down height.
                if (listView.mCurOffsetY == 0) {
                    listView.mCurOffsetY = listView.getContext().getResources()
                            .getDimensionPixelSize(R.dimen.pull_down_header_height);
                }
                lp.height = listView.mCurOffsetY + listView.mOriHeight;
                listView.mContainer.setLayoutParams(lp);
                if (listView.mRefreshListener != null) {
                    // onBeforeRefresh returning false skips doRefreshInBackground, and
                    // onPostRefresh then receives true.
                    taskCancelled = !listView.mRefreshListener.onBeforeRefresh();
                }
            }
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... p) {
            if (taskCancelled) {
                return true;
            }
            // The listener's result reaches onPostRefresh as its cancelled argument; with no
            // listener it is false.
            return listView.mRefreshListener != null ? listView.mRefreshListener.doRefreshInBackground() : false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Cleared before the shrink is queued, so doAnimation collapses fully instead of
            // stopping at the threshold.
            listView.mIsRefreshing = false;
            ViewGroup.LayoutParams lp = listView.mContainer.getLayoutParams();
            lp.height = listView.mOriHeight + listView.mCurOffsetY;
            listView.mContainer.setLayoutParams(lp);
            if (listView.mRefreshListener != null) {
                listView.mRefreshListener.onPostRefresh(result);
            }
            // Post a delayed message to bounce the pull header back.
            listView.mHandler.sendEmptyMessageDelayed(MSG_BUNCING_BACK,
                    listView.FRAME_DURATION);
            super.onPostExecute(result);
        }
    }
}
