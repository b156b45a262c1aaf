package mifx.miui.net;

import java.util.concurrent.FutureTask;

/**
 * A future that is never run: its value is handed in with setResult.
 */
class SettableFuture<V> extends FutureTask<V> {
    @SuppressWarnings("unchecked")
    SettableFuture() {
        super(new UnusedCallable());
    }

    void setResult(V result) {
        set(result);
    }
}
