/*
 * Coerces a clipboard item to styled text. It uses the public ClipData.Item method when that
 * method exists; otherwise it rebuilds styled text from the item's plain or HTML text, and calls
 * the hidden coercion method by reflection as the last resort. The static block resolves that
 * hidden method once, and if the lookup fails the field stays null and the last-resort step yields
 * null.
 */
package ixtavex.compat.clipdata;

import android.content.ClipData;
import android.content.ClipData.Item;
import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;

import com.miui.internal.variable.VariableExceptionHandler;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Using reflection to access Android API in ClipData.Item.
 * 
 * See {@link #coerceToStyledText(Item, Context)}
 */
public class ClipDataItemCompat {
    protected static Class<?> CLASS;
    /**
     * Null when the class or method lookup failed; invokeCoerceToHtmlOrStyledText checks this
     * before calling.
     */
    protected static Method coerceToHtmlOrStyledTextMethod;

    static {
        try {
            CLASS = Class.forName("android.content.ClipData$Item");
            coerceToHtmlOrStyledTextMethod =
                    CLASS.getDeclaredMethod("coerceToHtmlOrStyledText", Context.class, boolean.class);
            coerceToHtmlOrStyledTextMethod.setAccessible(true);
        } catch (ClassNotFoundException e) {
            Log.e("MiuiClipDataItemCompat", "exception", e);
        } catch (NoSuchMethodException e) {
            Log.e("MiuiClipDataItemCompat", "exception", e);
        }
    }

    /**
     * Returns null when the method was never resolved; invocation failures are reported to
     * VariableExceptionHandler and, if that returns, also give null.
     */
    private static CharSequence invokeCoerceToHtmlOrStyledText(Item item, Context context, boolean htmlMode) {
        CharSequence retVal = null;
        if (coerceToHtmlOrStyledTextMethod != null) {
            try {
                retVal = (CharSequence) coerceToHtmlOrStyledTextMethod.invoke(item, context, htmlMode);
            } catch (RuntimeException e) {
                VariableExceptionHandler.INSTANCE.onThrow(
                        "android.content.ClipData.Item.coerceToHtmlOrStyledText", e);
            } catch (IllegalAccessException e) {
                VariableExceptionHandler.INSTANCE.onThrow(
                        "android.content.ClipData.Item.coerceToHtmlOrStyledText", e);
            } catch (InvocationTargetException e) {
                VariableExceptionHandler.INSTANCE.onThrow(
                        "android.content.ClipData.Item.coerceToHtmlOrStyledText", e);
            }
        }
        return retVal;
    }

    /**
     * Convenience for {@link ClipData.Item#coerceToStyledText(Context)}
     */
    public static CharSequence coerceToStyledText(Item item, Context context) {
        CharSequence coercedText = null;
        try {
            // Newer platforms answer here directly; older ones lacking the method throw
            // NoSuchMethodError, which selects the manual path below.
            coercedText = item.coerceToStyledText(context);
        } catch (NoSuchMethodError e) {
            coercedText = item.getText();
            // Spanned text already carries styling and is returned as is. Plain text is also
            // returned unchanged unless the item's HTML text converts to something non-null.
            // Example: plain "abc" with no HTML text returns "abc".
            if (!(coercedText instanceof Spanned)) {
                // get Html text of item
                CharSequence htmlText = null;
                try {
                    String s = item.getHtmlText();
                    if (s != null) {
                        try {
                            // A parse failure is swallowed so the item's own text still applies.
                            htmlText = Html.fromHtml(s);
                            if (htmlText != null) {
                                return htmlText;
                            }
                        } catch (RuntimeException e2) {
                        }
                    }
                } catch (NoSuchMethodError e2) {
                }

                // no text at all: fall back to the hidden coercion method
                if (coercedText == null) {
                    coercedText = invokeCoerceToHtmlOrStyledText(item, context, true);
                }
            }
        }

        return coercedText;
    }
}
