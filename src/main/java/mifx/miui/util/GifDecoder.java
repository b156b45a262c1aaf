/*
 * Decodes an animated GIF from an InputStream into a list of ARGB bitmaps, each with its own
 * delay. read() parses the header and the global palette, then readContents() walks the block
 * stream and hands each image descriptor to readImage(). readImage() LZW-decodes palette indices
 * with decodePixels() and draws them onto a shared canvas in renderFrame(), after applying the
 * previous frame's disposal. Graphic-control settings wait in fields until the next image uses
 * them, and saveFrameState() resets them afterwards. Decoding stops early once the stored bitmaps
 * exceed the memory budget, and each instance can read only one stream.
 */
package mifx.miui.util;

import android.graphics.Bitmap;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.util.Vector;

/**
 * GifDecoder to decode animated GIF files.
 */
public class GifDecoder {
    // values of status
    private static final int STATUS_OK = 0;
    private static final int STATUS_FORMAT_ERROR = 1;
    private static final int STATUS_LOAD_ERROR = 2;
    private static final int STATUS_CANCELLED = 3;

    // size of the LZW tables
    private static final int MaxStackSize = 4096;
    /**
     * Marks that there is no previous code, as at the start and after every clear code, so the
     * next code is emitted directly.
     */
    private static final int NULL_CODE = -1;

    // block introducers and extension labels
    private static final int EXTENSION = 0x21;
    private static final int IMAGE_SEPARATOR = 0x2C;
    private static final int TRAILER = 0x3B;
    private static final int TEXT_EXTENSION = 0x01;
    private static final int GCE_LABEL = 0xF9;
    private static final int COMMENT_EXTENSION = 0xFE;
    private static final int APPLICATION_EXTENSION = 0xFF;

    /**
     * Byte budget for the stored bitmaps; readContents() stops once the sum of row bytes times
     * height exceeds it. Defaults to 1 MiB.
     */
    private long maxMemory = 1024*1024;
    private int width;
    private int height;
    private boolean complete;
    protected BufferedInputStream input;
    protected int status;
    protected int ix;
    protected int iy;
    protected int frameWidth;
    protected int frameHeight;
    protected Bitmap currentFrame;
    protected boolean hasGlobalColorTable;
    protected int globalColorTableSize;
    protected int[] globalColorTable;
    protected int[] localColorTable;
    protected int[] activeColorTable;
    protected int bgColor;
    protected int backgroundIndex;
    protected boolean hasLocalColorTable;
    protected int localColorTableSize;
    protected boolean interlaced;
    protected int pixelAspectRatio;   
    /**
     * Holds one palette index per frame pixel, is filled by decodePixels() and is reused across
     * frames; it is reallocated only when a larger frame needs more room.
     */
    protected byte[] indexBuffer;
    protected short[] prefixTable;
    protected byte[] suffixTable;
    protected byte[] pixelStack;
    protected int loopCount = 1;
    protected byte[] blockBuffer = new byte[256];
    protected int blockSize = 0;
    protected int disposalMethod = 0;
    protected int lastDisposalMethod = 0;
    protected boolean hasTransparency = false;
    protected int delay = 0;
    protected int transparentIndex;
    protected int previousBgColor;
    protected int prevFrameX;
    protected int prevFrameY;
    protected int prevFrameWidth;
    protected int prevFrameHeight;
    protected Bitmap previousFrame;
    protected Vector<Frame> frames;
    /**
     * Full-screen ARGB canvas of width * height, kept between frames so that each frame is drawn
     * over what the disposal rules left from earlier ones.
     */
    private int[] pixels;
    private boolean mCancel = false;
    private boolean decodeStarted = false;
    /**
     * Counts every rendered frame, including those that keepFrameCount leaves out of the stored
     * list.
     */
    private int decodedFrames;
    /**
     * Running total of bytes in the stored frame bitmaps, compared against maxMemory.
     */
    private long memoryUsed;
    /**
     * Frames whose zero-based index is below this value are decoded and rendered but not added to
     * frames; for example, 3 drops frames 0 to 2.
     */
    private int keepFrameCount;

    /**
     * True only after the trailer block was reached, so a stream cut short by the memory limit, an
     * error or the end of data stays incomplete.
     */
    public boolean isComplete() {
        return this.complete;
    }

    public void setKeepFrameCount(int frameCount) {
        this.keepFrameCount = frameCount;
    }

    /**
     * Asks each stored Frame to recycle; the list itself is kept, so the stored count does not
     * change.
     */
    public void recycle() {
        if (frames != null) {
            int count = frames.size();
            for (int i = 0; i < count; i++) {
                frames.elementAt(i).recycle();
            }
        }
    }

    public void setMaxMemory(long maxSize) {
        this.maxMemory = maxSize;
    }

    /**
     * get delay in millisecond
     */
    public int getDelay(int frame) {
       // Returns -1 for an index outside the stored frames.
       delay = -1;
       int frameCount = this.getStoredFrameCount();
       if ((frame >= 0) && (frame < frameCount)) {
          delay = frames.elementAt(frame).delay;
       }
       return delay;
    }

    public int getStoredFrameCount() {
        return frames == null ? 0 : frames.size();
    }

    /**
     * Builds the next full-size bitmap. It first undoes the previous frame according to that
     * frame's disposal method, then copies this frame's indices through the active palette into
     * the canvas at (ix, iy).
     */
    protected void renderFrame() {
        if (pixels == null) {
            pixels = new int[width * height];
        }
        if (lastDisposalMethod > 0) {
            // Disposal 3 restores the canvas from the stored frame at index count - 3, reloading
            // pixels only when that bitmap differs from previousFrame. With fewer than three
            // stored frames, the canvas is replaced by an all-zero one.
            if (lastDisposalMethod == 3) {
                int n = getStoredFrameCount() - 2;
                if (n > 0) {
                    Bitmap bitmap = getFrame(n - 1);
                    if (!bitmap.equals(previousFrame)) {
                        previousFrame = bitmap;
                        previousFrame.getPixels(pixels, 0, width, 0, 0, width, height);
                    }
                } else {
                    previousFrame = null;
                    pixels = new int[width * height];
                }
            } 
            // Disposal 2 fills the previous frame's rectangle, clipped to the canvas, with the
            // previous background color, or with transparent 0 when the current frame has a
            // transparent index.
            if (previousFrame != null && lastDisposalMethod == 2) {                
                int c = 0;
                if (!hasTransparency) {
                    c = previousBgColor;
                } 
                int left = Math.max(prevFrameX, 0);
                int right = Math.min(prevFrameX + prevFrameWidth, width);
                int top = Math.max(prevFrameY, 0);
                int bottom = Math.min(prevFrameY + prevFrameHeight, height);
                for (int row = top; row < bottom; ++row) {
                    int rownumber = row * width;
                    for (int j = rownumber + left; j < rownumber + right; ++j) {
                        pixels[j] = c;
                    }
                }
            }
        }
        // Interlaced rows arrive in four passes: every eighth row from 0, every eighth from 4,
        // every fourth from 2, then every second from 1. With frameHeight 10 the target rows are
        // 0, 8, 4, 2, 6, 1, 3, 5, 7, 9.
        int k = 1;
        int ky = 8;
        int l = 0;
        for (int i = 0; i < frameHeight; ++i) {
            int y = 0;
            if (interlaced) {
                if (l >= frameHeight) {
                    k++;
                    switch (k) {
                        case 2: l = 4; break;
                        case 3: l = 2; ky = 4; break;
                        case 4: l = 1; ky = 2; break;
                        default: break;
                    }
                }
                y = l;
                l += ky;
            } else {
                y = i;
            }
            y += iy;
            // Rows that fall above or below the canvas are dropped entirely.
            if (y >= 0 && y < this.height) {
                int k1 = y * width;
                int dx = k1 + ix;
                int dlim = dx + frameWidth;
                // Clips the right edge so that a frame wider than the rest of the row does not
                // spill into the next row.
                if (k1 + width < dlim) {
                    dlim = k1 + width;
                }
                int sx = i * frameWidth;
                // A negative x offset starts writing at the start of the row and skips the same
                // number of source indices.
                if (ix < 0) {
                    sx -= ix;
                    dx = k1;
                }
                for (; dx < dlim; dx++) {
                    int index = indexBuffer[sx++] & 0xFF;
                    int c = activeColorTable[index];
                    // Zero is the transparent entry that readImage() blanked, so those pixels keep
                    // whatever the canvas already held.
                    if (c != 0) {
                        pixels[dx] = c;
                    }
                }
            }
        }
        // The previous bitmap is recycled only when it was not stored. A frame is stored once its
        // index reaches keepFrameCount, so the previous one, at index decodedFrames - 1, was
        // skipped exactly when decodedFrames <= keepFrameCount.
        if (decodedFrames > keepFrameCount || currentFrame == null || currentFrame.isRecycled()) {
        } else {
            currentFrame.recycle();
        }
        // Each frame gets its own new bitmap built from the canvas.
        currentFrame = Bitmap.createBitmap(pixels, this.width, this.height, Bitmap.Config.ARGB_8888);
    }

    public Bitmap getFrame(int n) {
        Bitmap im = null;
        int frameCount = getStoredFrameCount();
        if (frameCount <= 0) {
            im = null;
        } else {
            // Indices wrap modulo the stored count, so with 5 stored frames, index 7 returns frame
            // 2.
            n = n %  frameCount;
            im = ((Frame) frames.elementAt(n)).bitmap;
        }
        return im;
    }

    /**
     * read the gif data from inputStream
     */
    public int read(InputStream inputStream) {
        // Can be called only once per instance, and a second call throws IllegalStateException.
        // Returns one of the STATUS_ values, where 0 means success.
        complete = false;
        if (this.decodeStarted) {
            throw new IllegalStateException("decoder cannot be called more than once");
        }
        this.decodeStarted = true;
        init();
        if (inputStream != null) {
            input = new BufferedInputStream(inputStream);
            try {
                readHeader();
                if (!mCancel && !hasError()) {
                    readContents();
                    if (getStoredFrameCount() < 0) {
                        status = STATUS_FORMAT_ERROR;
                    }
                }
            } catch (OutOfMemoryError e) {
                status = STATUS_LOAD_ERROR;
                recycle();
            }
        } else {
            status = STATUS_LOAD_ERROR;
        }
        if (mCancel) {
            recycle();
            status = STATUS_CANCELLED;
        }
        return status;
    }

    protected void decodePixels() {
        // LZW-decodes one frame's sub-blocks into indexBuffer. Codes are packed least-significant
        // bit first across sub-block boundaries, and pixelStack collects each code's string
        // backwards so it can be popped in order.
        int npix = frameWidth * frameHeight;
        int available, clear, code_mask = 0, code_size = 0, end_of_information = 0, in_code;
        int old_code, bits, code, index, top, bi, first, datum, data_size;
        int block_size = 0;
        if (indexBuffer == null || indexBuffer.length < npix) {
            indexBuffer = new byte[npix];
        }
        if (prefixTable == null) {
            prefixTable = new short[MaxStackSize];
        }
        if (suffixTable == null) {
            suffixTable = new byte[MaxStackSize];
        }
        if (pixelStack == null) {
            pixelStack = new byte[MaxStackSize + 1];
        }
        data_size = read();
        // The minimum code size must fit the 4096-entry tables, so values above 11 are rejected.
        if (data_size < 0 || data_size > 11) {
            status = STATUS_FORMAT_ERROR;
            return;
        }
        // For data_size 2: clear is 4, end-of-information is 5, the first free table slot is 6,
        // and codes start 3 bits wide.
        clear = 1 << data_size;
        end_of_information = clear + 1;
        available = clear + 2;
        old_code = NULL_CODE;
        code_size = data_size + 1;
        code_mask = (1 << code_size) - 1;
        // Root codes map to themselves, each standing for a single index.
        for (code = 0; code < clear; code++) {
            prefixTable[code] = 0;
            suffixTable[code] = (byte) code;
        }
        datum = bits = index = top = bi = first = 0;
        for (int i = 0; i < npix;) {
            if (top == 0) {
                // Pulls another byte into datum whenever fewer bits are buffered than the current
                // code width, reading a new sub-block when the current one is used up; an empty
                // block ends the frame.
                if (bits < code_size) {
                    if (block_size == 0) {
                        block_size = readBlock();
                        if (block_size <= 0) {
                            break;
                        }
                        bi = 0;
                    }
                    datum += (blockBuffer[bi] & 0xFF) << bits;
                    bits += 8;
                    bi++;
                    block_size--;
                    continue;
                }
                code = datum & code_mask;
                datum >>= code_size;
                bits -= code_size;
                // A code beyond the next free slot cannot be in the table, so decoding stops here,
                // just as it does at end-of-information.
                if ((code > available) || (code == end_of_information)) {
                    break;
                }
                // A clear code resets the code width and the free slot, and the next code is
                // output without adding a table entry.
                if (code == clear) {
                    code_size = data_size + 1;
                    code_mask = (1 << code_size) - 1;
                    available = clear + 2;
                    old_code = NULL_CODE;
                    continue;
                }
                if (old_code == NULL_CODE) {
                    pixelStack[top++] = suffixTable[code];
                    old_code = code;
                    first = code;
                    continue;
                }
                in_code = code;
                // A code not yet in the table decodes as the previous string followed by that
                // string's own first index.
                if (code == available) {
                    pixelStack[top++] = (byte) first;
                    code = old_code;
                }
                // Walks the prefix chain back to a root code while pushing suffixes; the root's
                // index becomes first.
                while (code > clear) {
                    pixelStack[top++] = suffixTable[code];
                    code = prefixTable[code];
                }
                first = suffixTable[code] & 0xFF;
                // Once all 4096 slots are used, the decoder stops instead of adding more entries.
                if (available >= MaxStackSize) {
                    break;
                }
                pixelStack[top++] = (byte) first;
                prefixTable[available] = (short) old_code;
                suffixTable[available] = (byte) first;
                available++;
                // Widens codes when the free slot reaches a power of two: available 8 with mask 7
                // gives width 4 and mask 15. The width never grows past 12 bits.
                if (((available & code_mask) == 0) && (available < MaxStackSize)) {
                    code_size++;
                    code_mask += available;
                }
                old_code = in_code;
            }
            // Emits one index per turn of the loop by popping the stack.
            top--;
            indexBuffer[index++] = pixelStack[top];
            i++;
        }

        // Pixels left undecoded after an early stop are set to index 0.
        for (int i = index; i < npix; i++) {
            indexBuffer[i] = 0;
        }
    }

    protected boolean hasError() {
        return (status != STATUS_OK);
    }

    protected void init() {
        status = STATUS_OK;
        frames = new Vector<Frame>();
        this.globalColorTable = null;
        this.localColorTable = null;
    }

    /**
     * Returns -1 at the end of the stream; an exception sets a format error and yields 0.
     */
    protected int read() {
        int curByte = 0;
        try {
            curByte = input.read();
        } catch (Exception e) {
            status = STATUS_FORMAT_ERROR;
        }
        return curByte;
    }

    /**
     * Reads one length-prefixed sub-block of up to 255 bytes into blockBuffer and returns the
     * number of bytes actually read; a short read flags a format error. A zero length is the block
     * terminator.
     */
    protected int readBlock() {
        blockSize = read();
        int n = 0;
        if (blockSize > 0) {
            try {
                int count = 0;
                while (n < blockSize) {
                    count = input.read(blockBuffer, n, blockSize - n);
                    if (count == -1) {
                        break;
                    }
                    n += count;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (n < blockSize) {
                status = STATUS_FORMAT_ERROR;
            }
        }
        return n;
    }

    /**
     * Reads ncolors RGB triples into opaque ARGB ints. The table always has 256 slots, so any byte
     * index stays in range and unused slots are 0. Returns null and flags an error when the data
     * runs out.
     */
    protected int[] readColorTable(int ncolors) {
        int nbytes = 3 * ncolors;
        int[] tab = null;
        byte[] c = new byte[nbytes];
        int n = 0;
        try {
            int count = 0;
            while (n < nbytes) {
                count = input.read(c, n, nbytes - n);
                if (count == -1) {
                    break;
                }
                n += count;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (n < nbytes) {
            status = STATUS_FORMAT_ERROR;
        } else {
            tab = new int[256];
            int i = 0;
            int j = 0;
            while (i < ncolors) {
                int r = (c[j++] & 0xFF);
                int g = (c[j++] & 0xFF);
                int b = (c[j++] & 0xFF);
                tab[i++] = 0xFF000000 | (r << 16) | (g << 8) | b;
            }
        }
        return tab;
    }

    /**
     * Returns the number of decoded frames, or 0 if the stream was not read to its end.
     */
    public int getFrameCount() {
        return (complete ? decodedFrames : 0);
    }

    /**
     * Dispatches on each block introducer until the trailer, an error or the memory limit; any
     * other byte is a format error.
     */
    protected void readContents() {
        boolean done = false;
        decodedFrames = 0;
        while (!done && !hasError() && !mCancel) {
            int code = read();
            switch (code) {
                case EXTENSION:
                    code = read();
                    switch (code) {
                        case GCE_LABEL:
                            readGraphicControl();
                            break;
                        case APPLICATION_EXTENSION:
                            readBlock();
                            // The first sub-block of an application extension holds its 11-byte
                            // identifier.
                            String app = "";
                            for (int i = 0; i < 11; i++) {
                                app += (char) blockBuffer[i];
                            }
                            if (app.equals("NETSCAPE2.0")) {
                                readNetscapeExtension();
                            } else {
                                skipBlock();
                            }
                            break;
                        case COMMENT_EXTENSION:
                        case TEXT_EXTENSION:
                            skipBlock();
                            break;
                        default:
                            skipBlock();
                    }
                    break;
                case IMAGE_SEPARATOR:
                    int n = frames.size();
                    readImage();
                    if (frames.size() > n) {
                        // Only frames actually added to frames count toward the memory budget.
                        memoryUsed += currentFrame.getRowBytes() * currentFrame.getHeight();
                    }
                    // Exceeding the budget ends decoding without setting complete, so
                    // getFrameCount() returns 0 while the frames read so far stay available.
                    if (memoryUsed > maxMemory) {
                        done = true;
                    }
                    break;
                case TRAILER:
                    complete = true;
                    done = true;
                    break;
                default:
                    status = STATUS_FORMAT_ERROR;
                    break;
            }
        }
    }

    /**
     * Parses the graphic control extension, whose settings apply to the next image.
     */
    protected void readGraphicControl() {
        read();
        int packed = read();
        // Disposal sits in bits 2 to 4; 0 is treated as 1.
        disposalMethod = (packed & 0x1C) >> 2;
        if (disposalMethod == 0) {
            disposalMethod = 1;
        }
        hasTransparency = (packed & 1) != 0;
        // The delay is stored in hundredths of a second and converted to milliseconds, so 5 gives
        // 50 ms; 0 becomes 100 ms.
        delay = readShort() * 10;
        if (delay <= 0) {
            delay = 100;
        }
        transparentIndex = read();
        read(); // block terminator
    }

    protected void readHeader() {
        if (!mCancel) {
            String id = "";
            for (int i = 0; i < 6; i++) {
                id += (char) read();
            }
            // Only the GIF prefix of the six-byte signature is checked, and the remaining bytes
            // are ignored.
            if (!id.startsWith("GIF")) {
                status = STATUS_FORMAT_ERROR;
            } else {
                readLogicalScreen();
                if (hasGlobalColorTable && !hasError()) {
                    globalColorTable = readColorTable(globalColorTableSize);
                    if (globalColorTable != null) {
                        bgColor = globalColorTable[backgroundIndex];
                    }
                }
            }
        }
    }

    /**
     * Reads an image descriptor, picks the palette, decodes and renders the frame, and stores it
     * unless its index falls below keepFrameCount.
     */
    protected void readImage() {
        ix = readShort();
        iy = readShort();
        frameWidth = readShort();
        frameHeight = readShort();
        int packed = read();
        hasLocalColorTable = (packed & 0x80) != 0;
        // The low three bits give the table size as 2 << n, so 0 means 2 colors and 7 means 256.
        localColorTableSize = 2 << (packed & 7);
        interlaced = (packed & 0x40) != 0;
        if (hasLocalColorTable) {
            localColorTable = readColorTable(localColorTableSize);
            activeColorTable = localColorTable;
        } else {
            activeColorTable = globalColorTable;
            // With the global palette, a background index equal to the transparent index makes the
            // background color 0.
            if (backgroundIndex == transparentIndex) {
                bgColor = 0;
            }
        }
        int save = 0;
        // The transparent entry is zeroed in the palette for rendering and its old color is saved,
        // because the same table serves later frames that may use another transparent index.
        if (hasTransparency && activeColorTable != null) {
            save = activeColorTable[transparentIndex];
            activeColorTable[transparentIndex] = 0;
        }
        // Computing the product as a long keeps the pixel count from overflowing int.
        if (activeColorTable == null || frameWidth < 0 || frameHeight < 0
                || (long) frameWidth * frameHeight > Integer.MAX_VALUE) {
            status = STATUS_FORMAT_ERROR;
        }
        if (hasError()) return;
        decodePixels();
        // Consumes any sub-blocks the LZW loop left unread, along with the terminator.
        skipBlock();
        if (hasError() || mCancel) {
            return;
        }
        renderFrame();
        if (decodedFrames >= keepFrameCount) {
            frames.addElement(new Frame(currentFrame, delay));
        }
        decodedFrames++;
        // Puts back the palette color saved before decoding.
        if (hasTransparency) {
            activeColorTable[transparentIndex] = save;
        }
        saveFrameState();
    }

    protected void readLogicalScreen() {
        width = readShort();
        height = readShort();
        if (width < 0 || height < 0 || (long) width * height > Integer.MAX_VALUE) {
            status = STATUS_FORMAT_ERROR;
        }
        int packed = read();
        hasGlobalColorTable = (packed & 0x80) != 0;
        // Uses the same 2 << n size encoding as the local table.
        globalColorTableSize = 2 << (packed & 7);
        backgroundIndex = read();
        pixelAspectRatio = read();
    }

    protected void readNetscapeExtension() {
        do {
            readBlock();
            // Sub-block id 1 carries the loop count as a little-endian 16-bit value.
            if (blockBuffer[0] == 1) {
                int b1 = ((int) blockBuffer[1]) & 0xFF;
                int b2 = ((int) blockBuffer[2]) & 0xFF;
                loopCount = (b2 << 8) | b1;
            }
        } while ((blockSize > 0) && !hasError());
    }

    /**
     * Reads a little-endian 16-bit value, low byte first.
     */
    protected int readShort() {
        return read() | (read() << 8);
    }

    /**
     * Records this frame's position, size, disposal and background for renderFrame() on the next
     * frame. It then resets the graphic-control fields so that a frame without its own extension
     * gets defaults.
     */
    protected void saveFrameState() {
        lastDisposalMethod = disposalMethod;
        prevFrameX = ix;
        prevFrameY = iy;
        prevFrameWidth = frameWidth;
        prevFrameHeight = frameHeight;
        previousFrame = currentFrame;
        previousBgColor = bgColor;
        disposalMethod = 0;
        hasTransparency = false;
        delay = 0;
        localColorTable = null;
    }

    /**
     * Reads and discards sub-blocks until a zero-length terminator or an error.
     */
    protected void skipBlock() {
        do {
            readBlock();
        } while ((blockSize > 0) && !hasError());
    }
}
