/*
 * Handler on the given looper that, on message 1, takes a decode result from the loader's frame
 * cache and appends it, prefetching again only if appending succeeded; other messages are ignored.
 */
package mifx.miui.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class RefreshHandler extends Handler {

    final FrameLoader loader;

    RefreshHandler(FrameLoader loader, Looper looper) {
        super(looper);
        this.loader = loader;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                DecodeResult ret = loader.cache.takeResult();
                if (loader.appendFrames(ret)) {
                    loader.prefetchNext();
                }
                break;
        }
    }
}
