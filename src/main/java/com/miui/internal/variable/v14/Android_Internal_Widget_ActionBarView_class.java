/*
 * Hooks ActionBarView's onFinishInflate and onLayout so that each runs the platform original first
 * and then adjusts the home area. Two private ActionBarView fields are looked up once by
 * reflection in the static block and shared by all instances, and the getters read them for a
 * given view, returning null on failure. After inflation with the home-as-up option on, the home
 * layout is shown, and its first child gets a back drawable and sets the layout's width. After
 * each layout pass the title up view is hidden if it is visible.
 */
package com.miui.internal.variable.v14;

import android.app.ActionBar;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.internal.widget.ActionBarView;
import com.miui.mmslite.R;

import java.lang.reflect.Field;

public class Android_Internal_Widget_ActionBarView_class extends
		com.miui.internal.variable.Android_Internal_Widget_ActionBarView_class {
    private static final String TAG = ActionBarView.class.getSimpleName();

    private static Field mHomeLayout;
    private static Field mTitleUpView;

    static {
        Class<ActionBarView> clazz = ActionBarView.class;
        // Both lookups share one try block, so a missing mHomeLayout also leaves mTitleUpView
        // null, and the failure is only logged.
        try {
            mHomeLayout = clazz.getDeclaredField("mHomeLayout");
            mHomeLayout.setAccessible(true);
            mTitleUpView = clazz.getDeclaredField("mTitleUpView");
            mTitleUpView.setAccessible(true);
        } catch (NoSuchFieldException e) {
            Log.d(TAG, "NoSuchFieldException", e);
        }
    }

    private ViewGroup getHomeLayout(Object thiz) {
        try {
            // If mHomeLayout is null, get throws NullPointerException, which the RuntimeException
            // branch logs before null is returned.
            return (ViewGroup) mHomeLayout.get(thiz);
        } catch (RuntimeException e) {
            Log.d(TAG, "RuntimeException", e);
        } catch (IllegalAccessException e) {
            Log.d(TAG, "IllegalAccessException", e);
        }
        return null;
    }

    private ImageView getTitleUpView(Object thiz) {
        try {
            if (mTitleUpView != null) {
                return (ImageView) mTitleUpView.get(thiz);
            }
        } catch (RuntimeException e) {
            Log.d(TAG, "RuntimeException", e);
        } catch (IllegalAccessException e) {
            Log.d(TAG, "IllegalAccessException", e);
        }
        return null;
    }

	@Override
	public void buildProxy() {
		attachMethod("onFinishInflate", "()V");
		attachMethod("onLayout", "(ZIIII)V");
	}

	@Override
	protected void handle() {
		handleOnFinishInflate(0, null);
		handleOnLayout(0, null, false, 0, 0, 0, 0);
	}

	protected void handleOnFinishInflate(long handle, ActionBarView thiz) {
		originalOnFinishInflate(handle, thiz);

        ViewGroup homeLayout = getHomeLayout(thiz);
        boolean homeAsUp = (thiz.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0;

        // At least two children are required, and child 0 is then cast to ImageView as the up
        // indicator.
        if (homeAsUp && homeLayout != null && homeLayout.getChildCount() > 1) {
            // Display home button when HomeAsUp is on
            homeLayout.setVisibility(View.VISIBLE);
            ImageView homeAsUpView = (ImageView) homeLayout.getChildAt(0);
            // The drawable and width are set only when child 0 was not visible, so a view whose
            // indicator is already visible keeps its image and width.
            if (homeAsUpView.getVisibility() != View.VISIBLE) {
                homeAsUpView.setVisibility(View.VISIBLE);
                Drawable back = thiz.getContext().getResources().getDrawable(R.drawable.v5_title_bar_back_button_light);
                homeAsUpView.setImageDrawable(back);

                ViewGroup.LayoutParams lp = homeLayout.getLayoutParams();
                // The home layout takes exactly the back drawable's intrinsic width, so a
                // 48-pixel-wide drawable gives a 48-pixel-wide home layout.
                lp.width = back.getIntrinsicWidth();
                homeLayout.setLayoutParams(lp);
            }
        }
	}

	protected void handleOnLayout(long handle, ActionBarView thiz,
			boolean changed, int l, int t, int r, int b) {
		originalOnLayout(handle, thiz, changed, l, t, r, b);

        // Hide the up arrow when it is visible.
        ImageView upView = getTitleUpView(thiz);
        // The check runs after the original layout, so it acts on whatever visibility that pass
        // left.
        if (upView != null && upView.getVisibility() == View.VISIBLE) {
            upView.setVisibility(View.GONE);
        }
	}

	protected native void originalOnFinishInflate(long handle,
			ActionBarView thiz);

	protected native void originalOnLayout(long handle, ActionBarView thiz,
			boolean changed, int l, int t, int r, int b);
}
