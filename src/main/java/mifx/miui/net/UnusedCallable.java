/*
 * A Callable whose call always throws IllegalStateException and never returns a value.
 */
package mifx.miui.net;

import java.util.concurrent.Callable;

class UnusedCallable implements Callable {
	UnusedCallable() {
	}

	@Override
	public Object call() {
		throw new IllegalStateException("this should never be called");
	}
}
