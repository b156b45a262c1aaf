package mifx.miui.provider;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.view.View;

public final class QuickContactLauncher {
    /**
     * Starts the quick contact activity anchored to the on-screen bounds of the given view.
     */
    public static void showQuickContact(Context context, View target, Uri lookupUri, int mode,
            String[] excludeMimes) {
        // Screen coordinates are scaled, then rounded to nearest by adding 0.5. With x=101 at
        // scale 1.5: 151.5+0.5 gives 152.
        float applicationScale =
                context.getResources().getCompatibilityInfo().applicationScale;
        int[] pos = new int[2];
        target.getLocationOnScreen(pos);

        Rect rect = new Rect();
        rect.left = (int) (pos[0] * applicationScale + 0.5f);
        rect.top = (int) (pos[1] * applicationScale + 0.5f);
        // Right and bottom scale the far edge itself, so each edge rounds on its own.
        rect.right = (int) ((pos[0] + target.getWidth()) * applicationScale + 0.5f);
        rect.bottom = (int) ((pos[1] + target.getHeight()) * applicationScale + 0.5f);
        showQuickContact(context, rect, lookupUri, mode, excludeMimes);
    }

    /**
     * Starts the quick contact activity for the given URI, anchored to the given bounds.
     * A new task is used unless the context wraps an activity.
     */
    public static void showQuickContact(Context context, Rect target, Uri lookupUri, int mode,
            String[] excludeMimes) {
        Context contextWrapper = context;
        // Unwraps nested ContextWrappers until an Activity or a non-wrapper is reached.
        while (!(contextWrapper instanceof Activity)) {
            if (!(contextWrapper instanceof ContextWrapper))
                break;
            contextWrapper = ((ContextWrapper) contextWrapper).getBaseContext();
        }
        // The flag set depends only on whether an Activity was found in the wrapper chain.
        int flags = (contextWrapper instanceof Activity) ? 524288 : 268468224;
        Intent intent = new Intent("com.miui.mmslite.contacts.action.QUICK_CONTACT")
                .addFlags(flags);
        intent.setData(lookupUri);
        intent.setSourceBounds(target);
        intent.putExtra("mode", mode);
        intent.putExtra("exclude_mimes", excludeMimes);
        // Started from the original context, not the unwrapped one.
        context.startActivity(intent);
    }
}
