/*
 * Hooks Typeface.getStyle so that TypefaceUtils can force one style for every typeface. When
 * TypefaceUtils.getOverrideStyle returns a non-negative value, that value is returned; otherwise
 * the native original reports the typeface's real style.
 */
package selterix.sdk.classproxy;

import android.graphics.Typeface;

import com.miui.internal.util.ClassProxy;
import com.miui.internal.variable.IManagedClassProxy;

import selterix.util.TypefaceUtils;

public class Typeface_Proxy extends ClassProxy<Typeface> implements IManagedClassProxy {
    @Override
    public void buildProxy() {
        attachMethod("getStyle", "()I");
    }
    @Override
    protected void handle() {
        handleGetStyle(0L, (Typeface)null);
    }
    protected int handleGetStyle(long sValue1, Typeface clazz) {
        int result;
        // a negative value means no style override
        int temp = TypefaceUtils.getOverrideStyle();
        // For example, an override of 1 makes every typeface report 1 whatever its own style,
        // while -1 falls through to originalGetStyle.
        if (temp >= 0) {
            result = temp;
        } else {
            result = originalGetStyle(sValue1, clazz);
        }
        return result;
    }
    protected native int originalGetStyle(long sValue1, Typeface clazz);

    public Typeface_Proxy() {
        super(Typeface.class);
    }
}
