package com.miui.internal.variable;

import static org.junit.Assert.assertEquals;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
}
