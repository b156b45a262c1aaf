/*
 * Runs location start and stop requests on the given looper's thread: what 0 registers the network
 * listener, what 1 removes it, and other codes are ignored.
 */
package com.miui.yellowpage.service;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class LocationHandler extends Handler {
    final NetworkLocator locator;

    LocationHandler(NetworkLocator locator, Looper looper) {
        super(looper);
        this.locator = locator;
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
        case 0:
            locator.requestNetworkLocation();
            break;
        case 1:
            locator.stopNetworkLocation();
        }
    }

}
