/*
 * A FutureTask completed by setResult rather than by running its task; get blocks until then.
 */
package miui.cloud;

import java.util.concurrent.FutureTask;

final class ResultFuture<V> extends FutureTask<V> {
    public ResultFuture() {
        super(new ThrowingCallable());
    }

    public void setResult(V result) {
        set(result);
    }        
}
