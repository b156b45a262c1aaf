/*
 * A future-like handle for an asynchronous cloud result whose getters throw checked I/O,
 * service-failure, no-account and cancellation exceptions rather than a generic wrapper.
 */
package mifx.miui.net;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import mifx.miui.net.exception.CloudServiceFailureException;
import mifx.miui.net.exception.NoActivateAccountException;
import mifx.miui.net.exception.OperationCancelledException;

public interface ResultFuture2<V> {
    boolean cancel(boolean mayInterruptIfRunning);

    V getResult() throws IOException, CloudServiceFailureException, NoActivateAccountException,
            OperationCancelledException;

    /**
     * Raises the same exceptions as getResult but takes a bound given as timeout in unit.
     */
    V getResult(long timeout, TimeUnit unit) throws IOException, CloudServiceFailureException,
            NoActivateAccountException, OperationCancelledException;
}
