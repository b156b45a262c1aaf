/*
 * Turns an already loaded bitmap into a Drawable off the UI thread by passing it to
 * CommonUtils.splitBitmapToDrawable with 4096. The result is then set on the ImageView if that
 * view is still bound to this task.
 */
package com.xiaomi.mms.mx.cache;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.xiaomi.mms.mx.bitmap.image.BaseImage;

import java.lang.ref.WeakReference;

class DrawableDecodeTask extends AsyncTask<Void, Void, Drawable> {
    private Bitmap bitmap;
    final ImageManager2 manager;
    private BaseImage image;
    private final WeakReference<ImageView> viewRef;

    public DrawableDecodeTask(ImageManager2 manager, ImageView imageView, Bitmap bitmap, BaseImage baseImage) {
        this.manager = manager;
        this.bitmap = bitmap;
        this.image = baseImage;
        this.viewRef = new WeakReference(imageView);
    }

    @Override
    protected void onPostExecute(Drawable result) {
        super.onPostExecute(result);
        ImageView imageView = getAttachedImageView();
        // processImageView runs whenever an image was given, even when the view now belongs to
        // another task and null is passed instead.
        if (this.image != null) {
            this.image.processImageView(imageView, this.bitmap);
        }
        // The drawable replaces the view's content only while the view is still bound here and the
        // split returned a drawable.
        if (imageView != null && result != null) {
            imageView.setImageDrawable(result);
        }
    }

    @Override
    protected Drawable doInBackground(Void... params) {
        return mifx.miui.util.CommonUtils.splitBitmapToDrawable(this.manager.mContext.getResources(), this.bitmap, 4096);
    }

    // Returns the view only while this task is still the one bound to it
    private ImageView getAttachedImageView() {
        ImageView imageView = (ImageView) this.viewRef.get();
        if (this == ImageManager2.getDrawableDecodeTask(imageView)) {
            return imageView;
        }
        return null;
    }
}
