/*
 * Hooks View's refreshDrawableState, onCreateDrawableState and three-argument constructor, and
 * implements reflective setters and a relayout helper. Seven private View fields are looked up
 * once in the static block and shared by all views; one try covers them all, so a failed lookup is
 * printed and leaves that field and each later one null. The constructor hook reads drawable
 * states from the attributes, refreshDrawableState then updates padding from the background, and
 * onCreateDrawableState passes the original states through the inherited onCreateDrawableState.
 * Runtime reflection errors go to VariableExceptionHandler, access errors are printed, and the
 * getters then return 0.
 */
package com.miui.internal.variable.v14;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.miui.internal.util.ViewStateHelper;
import com.miui.internal.variable.VariableExceptionHandler;

import java.lang.reflect.Field;

public class Android_View_View_class extends com.miui.internal.variable.Android_View_View_class {

	private static Field mPrivateFlags;
	private static Field mOldWidthMeasureSpec;
	private static Field mOldHeightMeasureSpec;
	private static Field mScrollX;
	private static Field mScrollY;
	private static Field mLeft;
	private static Field mRight;
	static {
        try {
            mPrivateFlags = View.class.getDeclaredField("mPrivateFlags");
            mPrivateFlags.setAccessible(true);

            mOldWidthMeasureSpec = View.class.getDeclaredField("mOldWidthMeasureSpec");
            mOldWidthMeasureSpec.setAccessible(true);

            mOldHeightMeasureSpec = View.class.getDeclaredField("mOldHeightMeasureSpec");
            mOldHeightMeasureSpec.setAccessible(true);

            mScrollX = View.class.getDeclaredField("mScrollX");
            mScrollX.setAccessible(true);

            mScrollY = View.class.getDeclaredField("mScrollY");
            mScrollY.setAccessible(true);

            mLeft = View.class.getDeclaredField("mLeft");
            mLeft.setAccessible(true);

            mRight = View.class.getDeclaredField("mRight");
            mRight.setAccessible(true);

        } catch (Exception e) {
            e.printStackTrace();
        }
	}
	
	@Override
	public void buildProxy() {
		attachMethod("refreshDrawableState", "()V");
		attachMethod("onCreateDrawableState", "(I)[I");
		attachConstructor("(Landroid/content/Context;Landroid/util/AttributeSet;I)V");
	}

	@Override
	protected void handle() {
		handleRefreshDrawableState(0, null);
		handleOnCreateDrawableState(0, null, 0);
		handle_init_(0, null, null, null, 0);
	}

	protected void handleRefreshDrawableState(long handle, View view) {
		originalRefreshDrawableState(handle, view);
		ViewStateHelper.updatePaddingFromBackground(view);
	}

	protected int[] handleOnCreateDrawableState(long handle, View view,
			int extraSpace) {
		// The original is asked for states with an extraSpace of 0, and the requested extraSpace
		// goes only to onCreateDrawableState, whose array is returned to View.
		int[] states = originalOnCreateDrawableState(handle, view, 0);
		return onCreateDrawableState(view, states, extraSpace);
	}

    protected void handle_init_(long handle, View view, Context context, AttributeSet attrs, int defStyle) {
        original_init_(handle, view, context, attrs, defStyle);
        // Drawable states are read once per view, after the original constructor has applied the
        // same attrs.
        ViewStateHelper.readDrawableStates(view, attrs);
    }

    /**
     * Returns 0 on any failure, including a null mPrivateFlags field, which shows up as a
     * NullPointerException in the RuntimeException branch.
     */
    private int getPrivateFlags(View view) {
        try {
            return mPrivateFlags.getInt(view);
        } catch (RuntimeException e) {
            VariableExceptionHandler.INSTANCE
                    .onThrow("android.view.View.mPrivateFlags", e);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return 0;
    }

    private void setPrivateFlags(View view, int flags) {
        try {
            mPrivateFlags.set(view, flags);
        } catch (RuntimeException e) {
            VariableExceptionHandler.INSTANCE
                    .onThrow("android.view.View.mPrivateFlags", e);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the width spec from the view's last measure, or 0 when it can't be read.
     */
    private int getOldWidthMeasureSpec(View view) {
        try {
            return mOldWidthMeasureSpec.getInt(view);
        } catch (RuntimeException e) {
            VariableExceptionHandler.INSTANCE
                    .onThrow("android.view.View.mOldWidthMeasureSpec", e);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return 0;
    }

    private int getOldHeightMeasureSpec(View view) {
        try {
            return mOldHeightMeasureSpec.getInt(view);
        } catch (RuntimeException e) {
            VariableExceptionHandler.INSTANCE
                    .onThrow("android.view.View.mOldHeightMeasureSpec", e);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return 0;
    }

	/**
	 * Measures and lays out the view again with its previous measure specs,
	 * keeping its private flags.
	 */
	@Override
    public void relayout(View view) {
        // A view with zero width or height, such as one not yet laid out, is skipped entirely, so
        // nothing is measured or laid out.
        if (view.getHeight() != 0 && view.getWidth() != 0) {
            // forceLayout and the measure and layout passes change the private flag bits, so the
            // flags are saved first and written back at the end, leaving the bits as they were
            // before the forced pass.
            int privateFlags = getPrivateFlags(view);
            view.forceLayout();
            // Reusing the last specs measures the view under the constraints its parent last gave
            // it; if either read fails the value 0 is used, which is an UNSPECIFIED spec with size
            // 0.
            view.measure(getOldWidthMeasureSpec(view), getOldHeightMeasureSpec(view));
            // Layout keeps the view's current bounds, so only its contents are laid out again.
            view.layout(view.getLeft(), view.getTop(), view.getRight(),
                    view.getBottom());
            setPrivateFlags(view, privateFlags);
		}
	}

    @Override
    public void setScrollXDirectly(View view, int scrollX) {
        try {
            // The field is written directly rather than through scrollTo, so no onScrollChanged
            // callback or invalidation runs.
            mScrollX.set(view, scrollX);
        } catch (RuntimeException e) {
            VariableExceptionHandler.INSTANCE
                    .onThrow("android.view.View.mScrollX", e);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

	@Override
	public void setScrollYDirectly(View view, int scrollY) {
		try {
			mScrollY.set(view, scrollY);
		} catch (RuntimeException e) {
			VariableExceptionHandler.INSTANCE
					.onThrow("android.view.View.mScrollY", e);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

    @Override
    public void setLeftDirectly(View view, int left) {
        try {
            // Only mLeft changes, so the width shifts by the difference; for example, moving left
            // from 10 to 4 with right at 100 gives a width of 96.
            mLeft.set(view, left);
        } catch (RuntimeException e) {
            VariableExceptionHandler.INSTANCE
                    .onThrow("android.view.View.mLeft", e);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setRightDirectly(View view, int right) {
        try {
            // Like the left setter, this changes only mRight, so the width grows or shrinks by the
            // change in right.
            mRight.set(view, right);
        } catch (RuntimeException e) {
            VariableExceptionHandler.INSTANCE
                    .onThrow("android.view.View.mRight", e);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

	protected native void originalRefreshDrawableState(long handle, View view);

	protected native int[] originalOnCreateDrawableState(long handle,
			View view, int extraSpace);

    protected native void original_init_(long handle, View view, Context context, AttributeSet attrs, int defStyle);
}
