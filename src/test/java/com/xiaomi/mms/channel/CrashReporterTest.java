package com.xiaomi.mms.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.xiaomi.mms.transaction.MxServerRule;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class CrashReporterTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private Thread.UncaughtExceptionHandler previous;

    @Rule
    public final MxServerRule mx = new MxServerRule();

    @Before
    public void keepTheHandler() {
        previous = Thread.getDefaultUncaughtExceptionHandler();
    }

    @After
    public void restoreTheHandler() {
        Thread.setDefaultUncaughtExceptionHandler(previous);
    }

    @Test
    public void anUncaughtExceptionIsReportedToTheServer() throws Exception {
        CrashReporter.install(app, true);
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(),
                new IllegalStateException("broken"));
        for (int i = 0; i < 500 && mx.get().crashReports.isEmpty(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        Map<String, String> report = mx.get().crashReports.get(0);
        assertEquals("0", report.get("uuid"));
        assertEquals(CrashReporterTest.class.getName(), report.get("exception"));
    }

    @Test
    public void theReportIsSentBeforeTheCrashGoesOnToTheFormerHandler() {
        boolean[] reportedFirst = new boolean[1];
        Thread.setDefaultUncaughtExceptionHandler((thread, t) -> reportedFirst[0] = !mx.get().crashReports.isEmpty());
        CrashReporter.install(app, false);
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(),
                new IllegalStateException("broken"));
        assertTrue(reportedFirst[0]);
    }
}
