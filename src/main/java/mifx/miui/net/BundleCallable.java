/*
 * Holds a CloudClient while posing as a Callable of Bundle; its call method always throws
 * IllegalStateException, so it must never be run.
 */
package mifx.miui.net;

import android.os.Bundle;

import java.util.concurrent.Callable;

class BundleCallable implements Callable<Bundle> {

    final CloudClient client;

    BundleCallable(CloudClient client) {
        this.client = client;
    }

    @Override
    public Bundle call() {
        throw new IllegalStateException("this should never be called");
    }
}
