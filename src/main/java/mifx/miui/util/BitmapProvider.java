/*
 * Adapts a fixed set of decode arguments to the BitmapProcessor callback. The constructor captures
 * a context, a name and five integers, and process hands them unchanged to
 * BitmapUtils.decodeBitmap.
 */
package mifx.miui.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.xiaomi.common.library.image.BitmapProcessor;
import com.xiaomi.common.library.image.ImageReqData;

final class BitmapProvider implements BitmapProcessor {
    final int firstFlag;
    final int secondFlag;
    final int firstSize;
    final int secondSize;
    final int thirdSize;
    final String name;
    final Context context;

    /**
     * Arguments are stored in the same order that process passes them to decodeBitmap, so swapping
     * two of the ints at a call site changes the decode without any error.
     */
    BitmapProvider(Context context, String str, int firstFlag, int secondFlag, int firstSize, int secondSize,
            int thirdSize) {
        this.context = context;
        this.name = str;
        this.firstFlag = firstFlag;
        this.secondFlag = secondFlag;
        this.firstSize = firstSize;
        this.secondSize = secondSize;
        this.thirdSize = thirdSize;
    }

    @Override
    public Bitmap process(ImageReqData request) {
        return BitmapUtils.decodeBitmap(context, name, firstFlag, secondFlag, firstSize, secondSize, thirdSize);
    }
}
