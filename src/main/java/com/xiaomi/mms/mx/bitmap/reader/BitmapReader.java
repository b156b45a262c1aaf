/*
 * Decodes bitmaps from either a DiskCache entry or a plain file, scaled down to roughly a
 * requested size. Each path first decodes only the bounds to pick a sample size with
 * calculateSampleSize. It then reopens the source for the full decode, because the bounds pass has
 * consumed the stream. The full decode retries on OutOfMemoryError with the sample size doubled,
 * for at most seven attempts. A non-positive requested width or height skips the bounds pass and
 * decodes at sample size 1.
 */
package com.xiaomi.mms.mx.bitmap.reader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.xiaomi.mms.mx.cache.DiskCache;
import com.xiaomi.mms.mx.cache.IoUtils;
import com.xiaomi.mms.mx.cache.StreamEntry;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class BitmapReader {
    
	public Bitmap read(DiskCache cache, String baseUri, int reqWidth, int reqHeight, Bitmap.Config config) {
		Bitmap bmpSource = null;
		// Holding the cache's monitor serializes reads through this method on the same DiskCache;
		// an IOException is logged and becomes a null result.
		synchronized (cache) {
	        try {
	            bmpSource = readFromSource(cache, baseUri, reqWidth, reqHeight, config);
            } catch (IOException e) {
            	Log.e(TAG, "BitmapReader.read error" + e.toString()); 
            }
			return bmpSource; 
		}
	}
    
    /**
     * @return null if we can't read bitmap
     */
    private Bitmap readSampled(DiskCache cache, String baseUri, int inSampleSize, Bitmap.Config config) {
        InputStream stream = null;
        StreamEntry entry = null;
        
        BitmapFactory.Options options = new BitmapFactory.Options();
        Bitmap bmp = null;
        // tryCount counts attempts and the loop stops when it reaches 8, so at most seven decodes
        // are tried, with sample sizes s, 2s, 4s up to 64s; an IOException ends the attempts at
        // once with null.
        int tryCount = 1;
        do {
            try {
                // The entry is fetched again on each attempt because the finally block closes both
                // the stream and the entry after every try.
                entry = cache.getEntry(baseUri);
                stream = entry.getInputStream(0);
                if (stream == null) {
                    return null;
                }
                options.inSampleSize = inSampleSize;
                options.inPreferredConfig = config;
                options.inJustDecodeBounds = false;
                bmp = BitmapFactory.decodeStream(stream, null, options);
                return bmp;
            } 
            catch (OutOfMemoryError e) {
                Log.v(TAG, "OutOfMemoryError " + tryCount);
                // If not, we try to lower quality.
                inSampleSize *= 2;
                tryCount++;
            } catch (IOException e1) {
                Log.v(TAG, "IOException " + tryCount);
                return bmp;
            } finally {
                IoUtils.closeQuietly(stream);
                IoUtils.closeQuietly(entry);
            }
        } while (bmp == null && tryCount < 8);
        return bmp;
    }
    
    public Bitmap readFromSource(DiskCache cache, String baseUri, int reqWidth, int reqHeight, Bitmap.Config config) throws IOException {

        InputStream stream = null;
        int inSampleSize = 1; 
        Bitmap bmp = null;
        StreamEntry entry = null;
        try {
            entry = cache.getEntry(baseUri);
            // A missing entry or stream falls through to the null return at the end.
            stream = (entry != null) ? entry.getInputStream(0) : null;
            if (stream != null) {
                if (reqWidth > 0 && reqHeight > 0) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeStream(stream, null, options);
                    inSampleSize = calculateSampleSize(options, reqWidth, reqHeight);
                }
                // readSampled opens its own entry, since the bounds decode above has already read
                // this stream.
                bmp = readSampled(cache, baseUri, inSampleSize, config);
                return bmp;
            }
        } finally {
            IoUtils.closeQuietly(entry);
            IoUtils.closeQuietly(stream);
        }
        return null;
    }

    public Bitmap readFile(String baseUri, int reqWidth, int reqHeight, Bitmap.Config config) {
        int inSampleSize = 1;
        FileInputStream stream = null;
        Bitmap bmp = null;
        try {
            // A missing file raises FileNotFoundException, either here or from readFileSampled,
            // and is logged and returned as null.
            stream = new FileInputStream(baseUri);
            if (reqWidth > 0 && reqHeight > 0) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(stream, null, options);
                inSampleSize = calculateSampleSize(options, reqWidth, reqHeight);
            }
            bmp = readFileSampled(baseUri, inSampleSize, config);
            return bmp;
        } catch (FileNotFoundException ex) {
            Log.d(TAG, "key " + baseUri + " is not pointer a file ");
            return null;
        } finally {
            IoUtils.closeQuietly(stream);
        }
    }
    
    /**
     * @return null if we can't read bitmap
     */
    private Bitmap readFileSampled(String baseUri, int inSampleSize, Bitmap.Config config) throws FileNotFoundException {
        int tryCount = 1;
        BitmapFactory.Options options = new BitmapFactory.Options();
        Bitmap bmp = null;
        do {
            // A fresh stream is opened for each attempt because a failed decode leaves the
            // previous one partly read; finally closes it whether the attempt returns or fails.
            FileInputStream stream = new FileInputStream(baseUri);
            try {
                options.inSampleSize = inSampleSize;
                options.inPreferredConfig = config;
                options.inJustDecodeBounds = false;
                bmp = BitmapFactory.decodeStream(stream, null, options);
                return bmp;
            } 
            catch (OutOfMemoryError e) {
                Log.v(TAG, "OutOfMemoryError " + tryCount);
                // If not, we try to lower quality.
                inSampleSize *= 2;
                tryCount++;
            } finally {
                IoUtils.closeQuietly(stream);
            }
        } while (bmp == null && tryCount < 8);
        return bmp;
    }
    
    public static int calculateSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // An image within the requested size in both dimensions keeps sample size 1.
        if (height > reqHeight || width > reqWidth) {

            // Calculate ratios of height and width to requested height and
            // width
            if(width > height){
                inSampleSize = Math.round((float) height / (float) reqHeight);
            } else {
                inSampleSize = Math.round((float) width / (float) reqWidth);
            }

            final float totalPixels = width * height;

            // Anything more than 2x the requested pixels we'll sample down
            // further
            final float totalReqPixelsCap = reqWidth * reqHeight * 2;

            // The size then grows until the sampled pixel count is at most twice the requested
            // count. Continuing the example, 100000 pixels against a cap of 20000 gives 100000 at
            // 1, 25000 at 2 and 11111 at 3, so 3 is returned.
            while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
                inSampleSize++;
            }
        }
        return inSampleSize;
    }

    private static final String TAG = "BitmapReader";
}
