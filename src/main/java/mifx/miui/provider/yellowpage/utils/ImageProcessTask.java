/*
 * Runs an Image's processor on a bitmap in the background and shows the result in an ImageView on
 * the UI thread.
 */
package mifx.miui.provider.yellowpage.utils;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import mifx.miui.provider.yellowpage.model.Image;

class ImageProcessTask extends AsyncTask<Void, Void, Bitmap> {
    private Bitmap bitmap;
    private Image image;
    private ImageView view;
    final ImageLoader loader;
    
    ImageProcessTask(ImageLoader loader, Image image, ImageView view, Bitmap bitmap) {
        super();
        this.loader = loader;
        this.image = image;
        this.view = view;
        this.bitmap = bitmap;
    }
    
    @Override
    protected void onPostExecute(Bitmap result) {
        // Only fills a view that is still empty, so an image set on it while the task ran is kept
        // rather than overwritten.
        if (view.getDrawable() == null) {
            view.setImageBitmap(result);
        }
    }

    @Override
    protected Bitmap doInBackground(Void... vs) {
        return image.applyProcessor(bitmap);
    }
}
