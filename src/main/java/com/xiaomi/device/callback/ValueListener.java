/*
 * Callback that receives a string value together with a long timestamp.
 */
package com.xiaomi.device.callback;

public abstract interface ValueListener {

	public abstract void onValue(String value, long timestamp);

}
