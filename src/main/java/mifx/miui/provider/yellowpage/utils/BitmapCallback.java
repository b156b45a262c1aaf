/*
 * Callback interface that receives a Bitmap once it is ready.
 */
package mifx.miui.provider.yellowpage.utils;

import android.graphics.Bitmap;

public abstract interface BitmapCallback
{
  public abstract void onBitmapReady(Bitmap paramBitmap);
}
