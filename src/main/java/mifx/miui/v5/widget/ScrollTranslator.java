package mifx.miui.v5.widget;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import java.util.Collections;
import java.util.List;

import mifx.miui.util.ObjectPool;
import mifx.miui.util.PoolFactory;

/**
 * Translates the children in a ViewGroup according to a scroll.
 */
class ScrollTranslator extends BaseTranslator {

    private final ListScroller scroller;

    /**
     * applyTranslation recurses, so each nesting level holds its own list and rect until its
     * finally block returns them.
     */
    static ObjectPool<List<View>> listPool = PoolFactory.createPool(
            new ListPoolFactory(), 4);

    static ObjectPool<Rect> rectPool = PoolFactory.createPool(
            new RectPoolFactory(), 4);

    /**
     * @param root The ViewGroup whose children will be translated.
     */
    public ScrollTranslator(ViewGroup root) {
        super(root);
        scroller = new ListScroller(root);
    }
    
    @Override
    public void translate(float position, boolean isFlingingUp) {
        // Hidden roots are skipped entirely, and the scroller is not updated.
        if (mRoot.getVisibility() == View.VISIBLE) {
            scroller.setFlingingUp(isFlingingUp);
            scroller.scrollTo(position);
        }
    }

    @Override
    public void reset() {
        scroller.cancel();
    }

    /**
     * Translates the children of the 'root' ViewGroup horizontally.
     * 
     * @param distance the full translation distance
     * @param interestZone2 the vertical span over which the translation grows
     *        up to distance
     * @param progress the progress of the animation
     * @param isFlingingUp translate to the positive side when true, to the
     *        negative side otherwise
     */
    static void applyTranslation(ViewGroup root, int distance, int interestZone2,
            float progress, boolean isFlingingUp) {
        Rect bounds = null;
        List<View> listViews = null;
        try {
            // Get only those children on-screen
            bounds = rectPool.obtain();
            ViewGroupUtils.getVisibleBounds(root, bounds);

            if (bounds.isEmpty()) {
                return;
            }

            listViews = listPool.obtain();

            int layoutType = getLayoutType(root);
            // Any other layout type collects nothing, so no child is translated.
            if (layoutType == 3) {
                ViewGroupUtils.collectChildren(root, allViewsFilter,listViews);
            } else if (layoutType == 2) {
                ViewGroupUtils.collectChildren(root, alternateViewsFilter ,listViews);
            }

            if (listViews.isEmpty()) {
                return;
            }

            // Sorting makes equal tops adjacent, which the offset reuse below relies on.
            Collections.sort(listViews, ViewGroupUtils.TOP_COMPARATOR);

            // Offsets are measured from the topmost child, so that child starts from 0.
            int previous = listViews.get(0).getTop();

            // The sentinel forces an offset computation for the first view.
            int actual = Integer.MAX_VALUE;
            int i = 0;
            for (View v : listViews) {
                // Views sharing the same top reuse the last computed offset
                if (actual != v.getTop()) {
                    actual = v.getTop();
                    i = actual - previous;
                    i = computeOffset(i, distance, interestZone2, progress);
                    if (!isFlingingUp) {
                        i = -i;
                    }
                }
                v.setTranslationX(i);
                // recursive for children in ViewGroups inside a ViewGroup
                if (v instanceof ViewGroup) {
                    applyTranslation((ViewGroup) v, distance, interestZone2, progress,
                            isFlingingUp);
                }
            }
        } finally {
            if (listViews != null) {
                listPool.release(listViews);
            }
            if (bounds != null) {
                rectPool.release(bounds);
            }
        }
    }

    /**
     * Example: top 50, interestZone2 100, distance 40 gives scaled 20. At progress 0 the result is
     * 20+4=24. At 0.3, f=0 gives 20. At 1, f≈-1.01 and the result clamps to 0. Tops are never
     * negative here, so a non-positive interestZone2 skips the division.
     */
    private static int computeOffset(int top, int distance, int interestZone2, float progress) {
        int scaled = distance;
        if (top < interestZone2) {
            scaled = top * distance / interestZone2;
        }

        // discount distance in what we treat as magic zone for this position in animation
        progress *= progress;
        progress /= 0.9F;
        float f = 0.1F - progress;

        // combine discounting parameter and current progress with distance
        float combined = scaled + (distance * f);
        if (combined > 0) {// negative values clamp to 0
            return (int) combined;
        }
        return 0;
    }

    /**
     * 3 for a list, whose rows all move; 2 for any other group, which moves the contents of its
     * containers.
     */
    static int getLayoutType(ViewGroup root) {
        return root instanceof AbsListView ? 3 : 2;
    }

    /** accepts every view */
    static final AcceptAllPredicate allViewsFilter = new AcceptAllPredicate();

    static final AlternateViewPredicate alternateViewsFilter = new AlternateViewPredicate();

}
