/*
 * Caps a bitmap's pixel count at maxPixels. It returns the original bitmap when the bitmap already
 * fits, and otherwise a resized copy with the same aspect ratio.
 */
package com.xiaomi.channel.share;

import android.graphics.Bitmap;

import com.xiaomi.common.library.util.BitmapUtils;

public class BitmapScaler {
  private final Bitmap bitmap;
  final int maxWidth = 356;
  final int maxHeight = 356;
  public long maxPixels = 2097152L;
  
  public BitmapScaler( Bitmap bitmap) {
    this.bitmap = bitmap;
  }
  
  public Bitmap getScaledBitmap() {
    Bitmap result;
    if (this.bitmap == null) {
      result = null;
    } else {
      int width = this.bitmap.getWidth();
      int height = this.bitmap.getHeight();
      long pixels = width * height;
      // Within the limit the same Bitmap object is returned, not a new one.
      if (pixels <= maxPixels)
        result = this.bitmap;
      else {
        // Shrink both sides by the same factor so the pixel count fits maxPixels
        double scale = Math.sqrt((double) pixels / maxPixels);

        // Example: a 4000x3000 bitmap has 12,000,000 pixels, so the scale is about 2.392. That
        // gives 1672x1254, or 2,096,688 pixels, because the int casts round down and keep the
        // product under the limit.
        int scaledWidth = (int) (width / scale);
        int scaledHeight = (int) (height / scale);

        result = BitmapUtils.resize(this.bitmap, scaledWidth, scaledHeight, false);
      }
    }
    return result;
  }
}
