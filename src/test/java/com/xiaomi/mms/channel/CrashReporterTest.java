package com.xiaomi.mms.channel;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stub.server.CloudServer;
import stub.server.MxServer;

@RunWith(RobolectricTestRunner.class)
public class CrashReporterTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private CloudServer cloud;
    private Thread.UncaughtExceptionHandler previous;

    @Before
    public void startServer() throws Exception {
        cloud = CloudServer.start();
        previous = Thread.getDefaultUncaughtExceptionHandler();
    }

    @After
    public void stopServer() {
        Thread.setDefaultUncaughtExceptionHandler(previous);
        cloud.stop();
    }

    @Test
    public void anUncaughtExceptionIsReportedToTheServer() throws Exception {
        MxServer server = new MxServer(cloud);
        CrashReporter.install(app, true);
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(),
                new IllegalStateException("broken"));
        for (int i = 0; i < 500 && server.crashReports.isEmpty(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        Map<String, String> report = server.crashReports.get(0);
        assertEquals("0", report.get("uuid"));
        assertEquals(CrashReporterTest.class.getName(), report.get("exception"));
    }
}
