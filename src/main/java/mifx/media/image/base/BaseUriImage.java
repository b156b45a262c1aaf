package mifx.media.image.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * An image behind a content or file URI: its size, and its bytes made to fit a width, a height
 * and a byte count (a GIF as it is, anything else scaled down and compressed as JPEG).
 */
public class BaseUriImage {
    private final Context mContext;
    private final Uri mUri;
    private int mWidth;
    private int mHeight;
    private String mMimeType;

    public BaseUriImage(Context context, Uri uri) {
        mContext = context;
        mUri = uri;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(options);
        mWidth = options.outWidth;
        mHeight = options.outHeight;
        mMimeType = options.outMimeType;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    /** The bitmap, decoded at 1/sampleSize of its size; null when it can't be read. */
    public Bitmap getBitmap(int sampleSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = Math.max(1, sampleSize);
        return decode(options);
    }

    /** The GIF's own bytes when the image is a GIF that fits as it is, else null. */
    public byte[] getGifImageData(int maxWidth, int maxHeight, int byteLimit) {
        if (!"image/gif".equals(mMimeType) || mWidth > maxWidth || mHeight > maxHeight) {
            return null;
        }
        byte[] data = readAll();
        return data != null && data.length <= byteLimit ? data : null;
    }

    /**
     * The image scaled to fit maxWidth x maxHeight and compressed as JPEG, at the best quality
     * that stays within byteLimit; null when it can't be read or made small enough.
     */
    public byte[] getResizedImageData(int maxWidth, int maxHeight, int byteLimit) {
        int sampleSize = 1;
        while (mWidth / sampleSize > maxWidth || mHeight / sampleSize > maxHeight) {
            sampleSize *= 2;
        }
        Bitmap bitmap = getBitmap(sampleSize);
        if (bitmap == null) {
            return null;
        }
        float scale = Math.min(1f, Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight()));
        if (scale < 1f) {
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
                    Math.max(1, (int) (bitmap.getHeight() * scale)), true);
        }
        for (int quality = 90; quality >= 10; quality -= 20) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            if (out.size() <= byteLimit) {
                return out.toByteArray();
            }
        }
        return null;
    }

    private Bitmap decode(BitmapFactory.Options options) {
        InputStream in = null;
        try {
            in = mContext.getContentResolver().openInputStream(mUri);
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return null;
        } finally {
            close(in);
        }
    }

    private byte[] readAll() {
        InputStream in = null;
        try {
            in = mContext.getContentResolver().openInputStream(mUri);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        } finally {
            close(in);
        }
    }

    private static void close(InputStream in) {
        try {
            if (in != null) {
                in.close();
            }
        } catch (IOException e) {
            // nothing left to do with it
        }
    }
}
