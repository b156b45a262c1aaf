/*
 * Lets TypefaceUtils substitute typefaces on android.graphics.Paint. After either hooked
 * constructor, and whenever setTypeface is called, it asks TypefaceUtils.getReplacementTypeface
 * for a substitute, given the paint and its current or requested typeface. A non-null answer
 * replaces the typeface, and a null answer keeps the one the paint would have had anyway.
 */
package selterix.sdk.classproxy;

import android.graphics.Paint;
import android.graphics.Typeface;

import com.miui.internal.util.ClassProxy;
import com.miui.internal.variable.IManagedClassProxy;

import selterix.util.TypefaceUtils;

public class Paint_Proxy extends ClassProxy<Paint> implements IManagedClassProxy {
    @Override
    public void buildProxy() {
        attachConstructor("(I)V");
        attachConstructor("(Landroid/graphics/Paint;)V");
        attachMethod("setTypeface", "(Landroid/graphics/Typeface;)Landroid/graphics/Typeface;");
    }
    @Override
    protected void handle() {
        handle_init_(0L, (Paint)null, 0);
        handle_init_(0L, (Paint) null, (Paint)null);
        handleSetTypeface(0L, (Paint)null, (Typeface)null);
    }
    /**
     * The original constructor runs first so that clazz is fully built before its typeface is read
     * and possibly replaced.
     */
    protected void handle_init_(long sValue1, Paint clazz, int flags) {
        original_init_(sValue1, clazz, flags);
        Typeface temp = TypefaceUtils.getReplacementTypeface(clazz, clazz.getTypeface());
        if (temp != null) clazz.setTypeface(temp);
    }
    protected void handle_init_(long sValue1, Paint clazz, Paint paint) {
        original_init_(sValue1, clazz, paint);
        Typeface temp = TypefaceUtils.getReplacementTypeface(clazz, clazz.getTypeface());
        if (temp != null) clazz.setTypeface(temp);
    }
    /**
     * Returns whatever originalSetTypeface returns for the typeface actually applied, either the
     * replacement or the requested one.
     */
    protected Typeface handleSetTypeface(long sValue1, Paint clazz, Typeface typeface) {

        Typeface result;
        Typeface temp = TypefaceUtils.getReplacementTypeface(clazz, typeface);
        if (temp != null) {
            result = originalSetTypeface(sValue1, clazz, temp);
        } else {
            result = originalSetTypeface(sValue1, clazz, typeface);
        }
        return result;
    }
    protected native void original_init_(long sValue1, Paint clazz, int flags);
    protected native void original_init_(long sValue1, Paint clazz, Paint paint);
    protected native Typeface originalSetTypeface(long sValue1, Paint clazz, Typeface typeface);

    public Paint_Proxy() {
        super(Paint.class);
    }
}
