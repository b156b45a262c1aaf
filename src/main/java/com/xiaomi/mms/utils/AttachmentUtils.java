package com.xiaomi.mms.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import com.xiaomi.channel.tools.ImageUtils;
import com.xiaomi.mms.mx.data.Attachment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Makes the Mi-talk file of a photo that is sent.
 */
public class AttachmentUtils {
    private static final String TAG = "AttachmentUtils";
    /** The shorter side a photo is scaled down to unless it goes as the original. */
    private static final int SCALED_MIN_SIDE = 1024;

    /**
     * The attachment of the photo file at uri: the file itself when the original is sent, else a
     * scaled JPEG copy in the app's "image" folder (the file itself when it can't be decoded).
     */
    public static Attachment createAttachment(Context context, Uri uri, boolean original) {
        File file = new File(uri.getPath());
        if (!original) {
            Bitmap bitmap = ImageUtils.decodeSampledBitmap(file.getPath(), SCALED_MIN_SIDE);
            if (bitmap != null) {
                File scaled = new File(context.getDir("image", Context.MODE_PRIVATE),
                        System.nanoTime() + ".jpg");
                try {
                    OutputStream out = new FileOutputStream(scaled);
                    try {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    } finally {
                        out.close();
                    }
                    file = scaled;
                } catch (IOException e) {
                    Log.w(TAG, "cannot scale " + file, e);
                }
            }
        }
        Attachment attachment = new Attachment();
        attachment.filename = file.getAbsolutePath();
        return attachment;
    }
}
