/*
 * Drives incremental decoding of an animated image into a growing frame list. start creates a
 * RefreshHandler on the main looper, obtains a GifFrameHandler for the source and requests a first
 * batch through prefetchNext. When a result arrives, the handler calls appendFrames, which copies
 * the decoder's stored frames into frames with wrapped indices, and then prefetches again.
 * decodeSource is the static decode step: it opens the stream, configures a GifDecoder and records
 * whether the read completed.
 */
package mifx.miui.util;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class FrameLoader {

    public DataSource source;

    public long cacheSize = 1024 * 1024;

    public List<Frame> frames = new ArrayList<Frame>();

    GifFrameHandler cache;

    public Handler handler;

    private int initialFrameCount = 0;

    public int totalFrames = 0;

    public boolean done = false;

    private int lastFrameIndex() {
        if (frames.isEmpty()) {
            return -1;
        }
        return frames.get(frames.size() - 1).mIndex;
    }

    /**
     * Until the total frame count is known, indices keep growing; once it is, they wrap, e.g. with
     * 10 frames index 11 becomes 1.
     */
    private int wrapIndex(int index) {
        if (totalFrames == 0) {
            return index;
        }
        return index % totalFrames;
    }

    public void prefetchNext() {
        boolean frameSponge = false;
        // The next frame is requested only while the list is short. With an initial count of 3 or
        // less, that lasts until more than two frames are held; otherwise it lasts while at most
        // half the initial count is held.
        boolean first = frames.size() > 2;
        int count = initialFrameCount;
        if (count <= 3) {
            frameSponge = !first;
        } else {
            if ((frames.size() <= count / 2)) {
                frameSponge = true;
            }
        }
        if (frameSponge) {
            int frameIndex = lastFrameIndex();
            int nextIndex = wrapIndex(frameIndex + 1);
            cache.requestFrame(nextIndex);
        }
    }

    public boolean appendFrames(DecodeResult result) {
        // An incomplete read or missing decoder discards the result, and returning false stops the
        // prefetch chain in RefreshHandler.
        if (!result.allDecoded || result.decoder == null) {
            return false;
        }
        GifDecoder decoder = result.decoder;
        Log.d("dumpFrameIndex", String.format("Thread#%d: decoded %d frames [%s] [%d]", Thread.currentThread().getId(), result.decoder.getStoredFrameCount(), result.allDecoded, totalFrames));

        // totalFrames is set only once the decoder reports completion, which enables wrapping for
        // this batch and later ones.
        if (decoder.isComplete()) {
            totalFrames = decoder.getFrameCount();
        }

        int nframe = decoder.getStoredFrameCount();
        if (nframe > 0) {
            // New frames are numbered after the last held frame; e.g. last index 8, 10 total
            // frames and 3 stored frames give 9, 0, 1.
            int frameIndex = lastFrameIndex();
            for (int i = 0; i < nframe; i++) {
                Bitmap image = decoder.getFrame(i);
                int delay = decoder.getDelay(i);
                int index = wrapIndex(frameIndex + 1 + i);
                frames.add(new Frame(image, delay, index));
            }
        }
        return true;
    }

    public DecodeResult decodeFrame(int keepFrameCount) {
        return decodeSource(source, cacheSize, keepFrameCount);
    }

    public static DecodeResult decodeSource(DataSource source, long cacheSize, int keepFrameCount) {
        DecodeResult result = new DecodeResult();
        result.decoder = null;
        result.allDecoded = false;
        InputStream is = source.openStream();
        if (is != null) {
            result.decoder = new GifDecoder();
            GifDecoder d = result.decoder;
            d.setKeepFrameCount(keepFrameCount);
            d.setMaxMemory(cacheSize);
            int status = d.read(is);
            // a status of 0 marks a complete read
            result.allDecoded = (status == 0);
        }
        // The source is closed whether or not a stream was opened.
        source.close();
        return result;
    }

    public void start() {
        handler = new RefreshHandler(this, Looper.getMainLooper());
        cache = GifFrameHandler.create(source, cacheSize, handler);
        // Snapshots the frame count before prefetching, because prefetchNext measures its
        // thresholds against it.
        initialFrameCount = frames.size();
        prefetchNext();
    }
}
