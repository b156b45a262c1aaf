/*
 * Runs GIF decoding on a dedicated background thread that create() starts. requestFrame() posts a
 * decode request unless one is already outstanding. handleMessage() fills the shared pendingResult
 * through FrameLoader.decodeSource and signals the callback handler with message 1. takeResult()
 * then hands the result over and clears it, so that another request can be made.
 */
package mifx.miui.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

class GifFrameHandler extends Handler {

    private DataSource source;
    private long maxMemory;
    HandlerThread mHandlerThread;
    /**
     * Non-null while a request is outstanding; it is written on the decode thread and handed out
     * by takeResult().
     */
    DecodeResult pendingResult = null;
    private Handler callback;

    public GifFrameHandler(HandlerThread handlerThread, DataSource source, long maxMemory, Handler callback) {
        super(handlerThread.getLooper());
        this.mHandlerThread = handlerThread;
        this.maxMemory = maxMemory;
        this.source = source;
        this.callback = callback;
    }

    public static GifFrameHandler create(DataSource source, long maxMemory, Handler callback) {
        HandlerThread handlerThread = new HandlerThread("handler thread to decode GIF frames");
        handlerThread.start();
        GifFrameHandler handler = new GifFrameHandler(handlerThread, source, maxMemory, callback);
        return handler;
    }

    /**
     * Quits the background looper when this handler is garbage collected.
     */
    @Override
    protected void finalize() throws Throwable {
        mHandlerThread.quit();
        super.finalize();
    }

    /**
     * Ignored while a previous result has not been taken.
     */
    public void requestFrame(int frameid) {
        if (pendingResult == null) {
            pendingResult = new DecodeResult();
            Message msg = obtainMessage(1, frameid, 0);
            sendMessage(msg);
        }
    }

    public DecodeResult takeResult() {
        DecodeResult result = pendingResult;
        pendingResult = null;
        return result;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1) {
            int frameId = msg.arg1;
            DecodeResult result = FrameLoader.decodeSource(source, maxMemory, frameId);
            pendingResult.decoder = result.decoder;
            pendingResult.allDecoded = result.allDecoded;
            callback.sendEmptyMessage(1);
        }
    }
}
