package com.xiaomi.common.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;
import android.os.StrictMode;

import com.xiaomi.channel.tools.AsyncTaskUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CommonBootstrapTest {
    @Test
    public void appStartSetsUpProcessAndPoolsWithoutStrictMode() {
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), CommonConfig.processName);
        assertTrue(CommonConfig.cpuCount >= 1);
        assertEquals(StrictMode.ThreadPolicy.LAX.toString(), StrictMode.getThreadPolicy().toString());
    }

    @Test(expected = IllegalStateException.class)
    public void initOffTheMainThreadIsRefused() throws Throwable {
        final Throwable[] thrown = new Throwable[1];
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    CommonBootstrap.init(new AppConfig());
                } catch (Throwable t) {
                    thrown[0] = t;
                }
            }
        };
        thread.start();
        thread.join();
        throw thrown[0];
    }

    @Test
    public void asyncTaskUtilsRunsTasksOnEachPool() throws Exception {
        final CountDownLatch done = new CountDownLatch(3);
        final List<String> results = new ArrayList<String>();
        class NameTask extends AsyncTask<String, Void, String> {
            @Override
            protected String doInBackground(String... names) {
                done.countDown();
                return names[0] + (Looper.myLooper() == Looper.getMainLooper() ? "@main" : "@pool");
            }

            @Override
            protected void onPostExecute(String result) {
                results.add(result);
            }
        }
        AsyncTaskUtils.executeOnPoolZero(new NameTask(), "zero");
        AsyncTaskUtils.executeOnPoolOne(new NameTask(), "one");
        AsyncTaskUtils.executeDefault(new NameTask(), "two");
        assertTrue(done.await(5, TimeUnit.SECONDS));
        for (int i = 0; i < 50 && results.size() < 3; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(results.containsAll(Arrays.asList("zero@pool", "one@pool", "two@pool")));
    }
}
