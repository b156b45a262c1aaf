package com.miui.internal.variable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;

import com.miui.mmslite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AbsClassFactoryTest {
    @Test
    public void factoryMakesTheNewestVersionUpToTheRunningSdk() {
        Android_Graphics_Drawable_Drawable_class drawableClass =
                Android_Graphics_Drawable_Drawable_class$Factory.getInstance().get();
        assertEquals(com.miui.internal.variable.v17.Android_Graphics_Drawable_Drawable_class.class,
                drawableClass.getClass());

        Drawable drawable = new ColorDrawable();
        assertEquals(0, drawableClass.getId(drawable));
        drawableClass.setId(drawable, 7);
        assertEquals(7, drawableClass.getId(drawable));
        assertEquals(Android_Graphics_Drawable_Drawable_class.LAYOUT_DIRECTION_LTR,
                drawableClass.getLayoutDirection(drawable));
    }

    @Test
    public void viewClassesKeepSequenceStatesAndWriteLayoutFields() {
        Android_View_View_class viewClass = Android_View_View_class$Factory.getInstance().get();
        assertEquals(com.miui.internal.variable.v14.Android_View_View_class.class, viewClass.getClass());
        View view = new View(RuntimeEnvironment.getApplication());
        viewClass.setHorizontalState(view, R.attr.state_first_h);
        assertArrayEquals(new int[] {7, R.attr.state_first_h, 0, 0},
                viewClass.onCreateDrawableState(view, new int[] {7}, 1));
        viewClass.setLeftDirectly(view, 5);
        assertEquals(5, view.getLeft());

        Android_View_ViewGroup_class groupClass = Android_View_ViewGroup_class$Factory.getInstance().get();
        LinearLayout group = new LinearLayout(RuntimeEnvironment.getApplication());
        assertTrue(!groupClass.getTagChildrenSequenceState(group));
        groupClass.setTagChildrenSequenceState(group, true);
        assertTrue(groupClass.getTagChildrenSequenceState(group));
    }
}
