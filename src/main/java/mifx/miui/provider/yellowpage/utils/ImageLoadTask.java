/*
 * Background job that loads the Image held in an ImageView's tag and reports it to the loader's
 * main-thread handler. Under the loader's lock it queues the view in mPendingViews and checks
 * mBitmapCache. An image already loading just waits, and one already loaded is announced at once.
 * Otherwise the entry is marked LOADING and the data is fetched outside the lock; data that
 * arrives is cached and announced, while a failure removes the entry.
 */
package mifx.miui.provider.yellowpage.utils;

import android.os.Message;
import android.widget.ImageView;

import java.util.LinkedList;

import mifx.miui.provider.yellowpage.model.Image;

class ImageLoadTask
  implements Runnable
{
  private ImageView mImageView;
  final ImageLoader loader;

  public ImageLoadTask(ImageLoader paramImageLoader, ImageView paramImageView)
  {
    this.loader = paramImageLoader;
    this.mImageView = paramImageView;
  }

  private void sendLoadedMessage(Image paramImage)
  {
    // Message code 1 carries the Image, not the view; the waiting views are those queued under
    // that Image in mPendingViews.
    Message localMessage = this.loader.mMainThreadHandler.obtainMessage(1);
    localMessage.obj = paramImage;
    this.loader.mMainThreadHandler.sendMessage(localMessage);
  }

  @Override
  public void run()
  {
    Image localImage = (Image)this.mImageView.getTag();
    if ((this.mImageView != null) && (localImage != null))
    {
      synchronized (this.loader.mLock)
      {
        LinkedList localLinkedList = (LinkedList)this.loader.mPendingViews.get(localImage);
        if (localLinkedList == null)
        {
          localLinkedList = new LinkedList();
          this.loader.mPendingViews.put(localImage, localLinkedList);
        }
        // The view is queued before the cache state is checked, so a view that arrives while
        // another task is loading is still covered.
        localLinkedList.add(this.mImageView);
        CacheEntry localCacheEntry = (CacheEntry)this.loader.mBitmapCache.get(localImage);
        if (localCacheEntry != null)
        {
          // Another task is already loading this image; the view is queued above
          if (localCacheEntry.state == ImageLoader.State.LOADING)
            return;
          if (localCacheEntry.state == ImageLoader.State.LOADED)
          {
            sendLoadedMessage(localImage);
            return;
          }
        }
        if (localCacheEntry == null)
          localCacheEntry = new CacheEntry();
        localCacheEntry.state = ImageLoader.State.LOADING;
        this.loader.mBitmapCache.put(localImage, localCacheEntry);
      }
      // The fetch runs outside the lock so that other tasks can queue their views in the meantime.
      byte[] arrayOfByte = this.loader.loadImageData(localImage, true);
      if ((arrayOfByte != null) && (arrayOfByte.length > 0))
        this.loader.cacheImageData(localImage, arrayOfByte);
      if ((arrayOfByte != null) && (arrayOfByte.length > 0))
        sendLoadedMessage(localImage);
      else
        synchronized (this.loader.mLock)
        {
          // A failed load drops the LOADING entry so a later request starts a new load.
          this.loader.mBitmapCache.remove(localImage);
        }
    }
  }
}
