/*
 * Slides the rows of the list inside the page entering view, shifting rows further down by larger
 * amounts and easing them back as the scroll proceeds. onPageScrolled tracks the settled page
 * (currentPosition) and the entering page (targetPosition). It finds the entering page's
 * android.R.id.list view through the adapter's fragment and hands it to applyStaggeredTranslation.
 * collectChildViews rebuilds the shared childViews list on each pass, and clearTranslations zeroes
 * the shifts whenever the scroll settles or its left page changes.
 */
package mifx.com.miui.internal.v5.actionbar;

import android.app.Fragment;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import mifx.miui.v5.view.ViewPager;

class PageSlideAnimator implements mifx.miui.v5.actionbar.ActionBarPageChangeListener {
    FragmentTabAdapter adapter;
    /**
     * Page considered settled; it is -1 until the first zero-offset scroll or state-0 callback.
     */
    int currentPosition;
    Rect clipRect;
    ArrayList<View> childViews;
    int mState;
    /**
     * When true, the next positive-offset scroll recomputes targetPosition and looks up its list
     * view again.
     */
    boolean needsReset;
    int lastPosition;
    int targetPosition;
    /**
     * List view of the target fragment. It is null when the fragment, its view or a ViewGroup list
     * is missing, and no translation is applied then.
     */
    ViewGroup listView;
    ViewPager viewPager;

    public PageSlideAnimator(ViewPager pager, FragmentTabAdapter adapter) {
        clipRect = new Rect();
        childViews = new ArrayList<View>();
        mState = 0;
        currentPosition = -1;
        needsReset = true;
        lastPosition = -1;
        targetPosition = -1;
        listView = null;
        this.viewPager = pager;
        this.adapter = adapter;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, boolean leftToRight, boolean rightToLeft) {
        // A zero offset means the pager rests exactly on position, so that page becomes current
        // and any leftover shift is cleared.
        if (positionOffset == 0.0F) {
            currentPosition = position;
            needsReset = true;
            if (listView != null)
                clearTranslations(listView);
        }

        // When the left page of the scroll changes, currentPosition is clamped into the two
        // visible pages [position, position+1]. For example, current 5 with position 2 becomes 3,
        // and current 1 with position 2 becomes 2.
        if (this.lastPosition != position) {
            if (this.currentPosition < position)
                this.currentPosition = position;
            else if (this.currentPosition > position + 1)
                this.currentPosition = (position + 1);
            this.lastPosition = position;
            needsReset = true;
            if (listView != null)
                clearTranslations(listView);
        }

        if (positionOffset > 0.0F) {
            if (needsReset) {
                needsReset = false;
                // If the settled page is the left one, the right page (position+1) is entering;
                // otherwise the left page is.
                if (this.currentPosition == position)
                    targetPosition = position + 1;
                else targetPosition = position;
                Fragment fragment = this.adapter.getFragment(targetPosition, false);
                listView = null;
                if (fragment != null && fragment.getView() != null) {
                    View view = fragment.getView().findViewById(android.R.id.list);
                    if (view instanceof ViewGroup) listView = (ViewGroup) view;
                }
            }
            // k is how far the target page has come into view, from 0 to 1, in either direction.
            // The last argument is true when the target is the right-hand page, which keeps its
            // offsets positive.
            float k = this.targetPosition == position ? 1.0F - positionOffset : positionOffset;
            if (listView != null)
                applyStaggeredTranslation(listView, listView.getWidth(), listView.getHeight(), k, this.targetPosition != position);
        }
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // On state 0 the pager's current item becomes the settled page, and the next scroll looks
        // up its target afresh.
        if (state == 0) {
            currentPosition = viewPager.getCurrentItem();
            needsReset = true;
        }
    }

    void collectChildViews(ViewGroup viewGroup, ArrayList<View> childViews) {
        // Views from the previous pass that are no longer children of viewGroup are un-shifted
        // first, because the later clearing loop will not reach them.
        resetTranslations(childViews, viewGroup);
        childViews.clear();
        mifx.miui.v5.widget.ViewGroupUtils.getContentRect(viewGroup, clipRect);
        // An empty content rect leaves childViews empty, so callers apply no translation.
        if (clipRect.isEmpty()) return;
        int count = viewGroup.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = viewGroup.getChildAt(i);
            // A child is kept when it is visible or invisible, or when it is GONE but still has a
            // positive height.
            if (child.getVisibility() != View.GONE || child.getHeight() > 0)
                childViews.add(child);
        }
    }

    void resetTranslations(ArrayList<View> childViews, ViewGroup owner) {
        for (int i = 0; i < childViews.size(); i++) {
            View view = childViews.get(i);
            if (owner.indexOfChild(view) == -1 && view.getTranslationX() != 0.0F)
                view.setTranslationX(0.0F);
        }
    }

    void clearTranslations(ViewGroup owner) {
        collectChildViews(owner, childViews);
        if (!childViews.isEmpty())
            for (View view : childViews) view.setTranslationX(0.0F);
    }

    void applyStaggeredTranslation(ViewGroup owner, int width, int height, float positionOffset, boolean rightToLeft) {
        collectChildViews(owner, childViews);
        if (childViews.isEmpty()) return;
        // Distances are measured from the first collected child's top, so the first row always
        // uses distance 0.
        int top = childViews.get(0).getTop();
        // The MAX_VALUE sentinel forces an offset computation for the first view.
        int z = Integer.MAX_VALUE;
        int t = 0;
        for (View view : childViews) {
            // Views sharing a row keep the offset computed for that row.
            if (z != view.getTop()) {
                z = view.getTop();
                t = computeOffset(z - top, width, height, positionOffset);
                if (!rightToLeft) t = -t;
            }
            view.setTranslationX((float) t);
        }
    }

    // Offset grows with the row's distance from the first row (capped at width)
    // and shrinks as the scroll offset grows; never negative.
    int computeOffset(int top, int width, int height, float n) {
        // Example: with width 1000, height 500, top 250 and n 0.5, dt = 500. dts = 1000 × (0.1 −
        // 0.25/0.9) ≈ −177.8, so the method returns 322. At n = 0 and top 0 it returns 100. At n =
        // 1, dts ≈ −1011, so every row returns 0.
        float dt;
        // top * width / height is evaluated in integer arithmetic, so the fraction is truncated
        // before being stored as a float.
        if (top < height) dt = top * width / height;
        else
            dt = width;
        float dts = width * (0.1f - n * n / (1 - 0.1f));
        float result = dt + dts;
        if (result > 0) return (int) result;
        return 0;
    }
}
