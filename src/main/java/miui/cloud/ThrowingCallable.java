/*
 * A Callable whose call always throws; ResultFuture hands it to FutureTask.
 */
package miui.cloud;

import java.util.concurrent.Callable;

class ThrowingCallable implements Callable {

    @Override
    public Object call() {
       throw new IllegalStateException("this should never be called");
    }

}
