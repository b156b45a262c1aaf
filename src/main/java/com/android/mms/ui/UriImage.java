/*
 * Wraps an image URI and packs it into an MMS part, preferring GIF data within the given limits
 * and falling back to resized JPEG data.
 */
package com.android.mms.ui;

import android.content.Context;
import android.net.Uri;

import com.google.android.mms.pdu.PduPart;
import com.xiaomi.mms.utils.log.LogHelper;

import mifx.media.image.base.BaseUriImage;

public class UriImage extends BaseUriImage {
    private static final String TAG = "UriImage";

    public UriImage(final Context context, final Uri uri) {
        super(context, uri);
    }

    /**
     * Returns a part with GIF bytes when getGifImageData yields any, and otherwise JPEG bytes from
     * getResizedImageData; null is returned only when that JPEG path yields null. Content types
     * are stored as the strings' bytes in the platform default charset.
     */
    public PduPart getResizedImageAsPart(final int maxWidth, final int maxHeight, final int size) {
        final PduPart part = new PduPart();
        final byte[] gifImageData = this.getGifImageData(maxWidth, maxHeight, size);
        if (gifImageData != null) {
            part.setData(gifImageData);
            part.setContentType("image/gif".getBytes());
        } else {
            final byte[] resizedImageData = this.getResizedImageData(maxWidth, maxHeight, size);
            if (resizedImageData == null) {
                LogHelper.verbose("UriImage", "Resize image failed.");
                return null;
            }
            part.setData(resizedImageData);
            part.setContentType("image/jpeg".getBytes());
        }
        return part;
    }
}
