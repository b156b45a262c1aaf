package com.xiaomi.mmslite.xmsf.account;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import java.util.concurrent.Callable;

/**
 * Runs the main looper until a condition holds, for work that background threads post back.
 */
public class Await {
    /**
     * The next start of the service class, resolved as the system would; the starts of other
     * services before it are passed over.
     */
    public static Intent service(Application app, Class<?> service) throws Exception {
        Intent[] found = new Intent[1];
        until(service.getSimpleName(), () -> {
            for (Intent intent; found[0] == null && (intent = shadowOf(app).getNextStartedService()) != null; ) {
                ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
                if (info != null && service.getName().equals(info.serviceInfo.name)) {
                    found[0] = intent;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    public static void until(String what, Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(25);
        }
        fail("timed out waiting for " + what);
    }
}
