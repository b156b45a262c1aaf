/*
 * Callback for connection state changes, where true means connected.
 */
package com.xiaomi.device.callback;

public abstract interface StateListener {

	public abstract void onStateChanged(boolean connect);

}
