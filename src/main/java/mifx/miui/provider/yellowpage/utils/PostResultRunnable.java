/*
 * Hands a framed bitmap to its ScaledBitmapProcessor's callback when run; the callback is read at
 * run time, so if it is cleared after posting, the bitmap is dropped.
 */
package mifx.miui.provider.yellowpage.utils;

import android.graphics.Bitmap;

class PostResultRunnable implements Runnable {
    final ScaledBitmapProcessor owner;
    final Bitmap bitmap;
    
    PostResultRunnable(ScaledBitmapProcessor owner, Bitmap bitmap) {
        this.owner = owner;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        if (this.owner.callback != null) {
            this.owner.callback.onBitmapReady(this.bitmap);
        }
    }
}
