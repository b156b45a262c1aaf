/*
 * Hooks the three Resources.Theme.obtainStyledAttributes overloads. Each handler calls the
 * matching native original with its arguments unchanged. When this class's own sSupportTheme flag
 * is true, the handler passes the resulting array to ThemeHelper.applyTheme and then returns the
 * original array whatever applyTheme returns. The flag starts false and nothing in this class
 * changes it.
 */
package selterix.sdk.classproxy;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.miui.internal.util.ClassProxy;
import com.miui.internal.variable.IManagedClassProxy;

import selterix.sdk.theme.ThemeHelper;

public class Resources_Theme_Proxy extends ClassProxy<Resources.Theme> implements IManagedClassProxy {
    @Override
    public void buildProxy() {
        // Overloads in order: (int[] attrs), (int resId, int[] attrs), and (AttributeSet set,
        // int[] attrs, int defStyleAttr, int defStyleRes); each returns a TypedArray.
        attachMethod("obtainStyledAttributes", "([I)Landroid/content/res/TypedArray;");
        attachMethod("obtainStyledAttributes", "(I[I)Landroid/content/res/TypedArray;");
        attachMethod("obtainStyledAttributes", "(Landroid/util/AttributeSet;[III)Landroid/content/res/TypedArray;");
    }
    @Override
    protected void handle() {
        // Calls each of the three handlers once with a zero long, null references and zero ints.
        handleObtainStyledAttributes(0L, (Resources.Theme)null, (int[])null);
        handleObtainStyledAttributes(0L, (Resources.Theme)null, 0, (int[])null);
        handleObtainStyledAttributes(0L, (Resources.Theme)null, (AttributeSet)null, (int[])null, 0, 0);
    }
    /**
     * This flag is independent of Resources_Proxy.sSupportTheme, so theming can differ between
     * Resources and Theme lookups.
     */
    private static Boolean sSupportTheme = false;
    /**
     * Handles the AttributeSet overload; defStyleAttr and defStyleRes reach the original exactly
     * as the caller passed them.
     */
    private TypedArray handleObtainStyledAttributes(long rawPtr, Resources.Theme clazz, AttributeSet set, int[] attrs, int defStyleAttr, int defStyleRes) {

        final TypedArray osa2 = this.originalObtainStyledAttributes(rawPtr, clazz, set, attrs, defStyleAttr, defStyleRes);
        if (sSupportTheme) {
            ThemeHelper.applyTheme(osa2);
        }
        return osa2;
    }
    private TypedArray handleObtainStyledAttributes(long rawPtr, Resources.Theme clazz, int resId, int[] attrs) {

        final TypedArray osa2 = this.originalObtainStyledAttributes(rawPtr, clazz, resId, attrs);
        if (sSupportTheme) {
            ThemeHelper.applyTheme(osa2);
        }
        return osa2;
    }
    private TypedArray handleObtainStyledAttributes(long rawPtr, Resources.Theme clazz, int[] attrs) {

        final TypedArray osa2 = this.originalObtainStyledAttributes(rawPtr, clazz, attrs);
        if (sSupportTheme) {
            ThemeHelper.applyTheme(osa2);
        }
        return osa2;
    }
    protected native TypedArray originalObtainStyledAttributes(long rawPtr, Resources.Theme clazz, AttributeSet set, int[] attrs, int defStyleAttr, int defStyleRes);
    protected native TypedArray originalObtainStyledAttributes(long rawPtr, Resources.Theme clazz, int resId, int[] attrs);
    protected native TypedArray originalObtainStyledAttributes(long rawPtr, Resources.Theme clazz, int[] attrs);

    public Resources_Theme_Proxy() {
        super(Resources.Theme.class);
    }
}
