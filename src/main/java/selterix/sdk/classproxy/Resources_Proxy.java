/*
 * Hooks three Resources methods. Typed arrays from obtainAttributes and obtainTypedArray pass
 * through ThemeHelper.applyTheme only while sSupportTheme is true; that flag starts false and
 * nothing in this class assigns it. Drawables from loadDrawable that are stateful are tagged with
 * their resource id through the Drawable class accessor. Every handler calls the native original
 * first and returns its result, so the platform's output is always what the caller receives.
 */
package selterix.sdk.classproxy;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.miui.internal.util.ClassProxy;
import com.miui.internal.variable.Android_Graphics_Drawable_Drawable_class;
import com.miui.internal.variable.Android_Graphics_Drawable_Drawable_class$Factory;
import com.miui.internal.variable.IManagedClassProxy;

import selterix.sdk.theme.ThemeHelper;

public class Resources_Proxy extends ClassProxy<Resources> implements IManagedClassProxy {

    /**
     * Resolved once when the class is initialised, then shared by all loadDrawable calls.
     */
    private static final Android_Graphics_Drawable_Drawable_class DrawableClass = Android_Graphics_Drawable_Drawable_class$Factory.getInstance().get();

    @Override
    public void buildProxy() {
        attachMethod("loadDrawable", "(Landroid/util/TypedValue;I)Landroid/graphics/drawable/Drawable;");
        attachMethod("obtainAttributes", "(Landroid/util/AttributeSet;[I)Landroid/content/res/TypedArray;");
        attachMethod("obtainTypedArray", "(I)Landroid/content/res/TypedArray;");
    }

    @Override
    protected void handle() {
        handleLoadDrawable(0L, (Resources) null, (TypedValue)null, 0);
        handleObtainAttributes(0L, (Resources) null, (AttributeSet)null, (int[])null);
        handleObtainTypedArray(0L, (Resources) null, 0);
    }

    /**
     * A boxed Boolean that is unboxed in each if check; it is separate from the flag of the same
     * name in Resources_Theme_Proxy.
     */
    private static Boolean sSupportTheme = false;

    private TypedArray handleObtainTypedArray(long rawPtr, Resources clazz, int itemID) {

        TypedArray array = this.originalObtainTypedArray(rawPtr, clazz, itemID);
        if (sSupportTheme) {
            // The return value of applyTheme is ignored, and the array from the original is what
            // the caller gets.
            ThemeHelper.applyTheme(array);
        }
        return array;
    }

    private TypedArray handleObtainAttributes(long rawPtr, Resources clazz, AttributeSet set, int[] attrs) {

        TypedArray array = this.originalObtainAttributes(rawPtr, clazz, set, attrs);
        if (sSupportTheme) {
            ThemeHelper.applyTheme(array);
        }
        return array;
    }


    protected Drawable handleLoadDrawable(long sValue1, Resources clazz, TypedValue value, int id) {
        Drawable drawable = null;
        if (0 == 0) {
            drawable = this.originalLoadDrawable(sValue1, clazz, value, id);
        }
        // Only stateful drawables receive the id; null and stateless results are returned
        // untouched.
        if (drawable != null && drawable.isStateful()) {
            DrawableClass.setId(drawable, id);
        }

        return drawable;
    }
    protected native Drawable originalLoadDrawable(long sValue1, Resources clazz, TypedValue value, int id);
    protected native TypedArray originalObtainAttributes(long sValue1, Resources clazz, AttributeSet set, int[] attrs);
    protected native TypedArray originalObtainTypedArray(long sValue1, Resources clazz, int itemID);

    public Resources_Proxy() {
        super(Resources.class);
    }
}
