package com.xiaomi.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.xiaomi.stat.event.EventStat;
import com.xiaomi.stat.event.PropertyStat;
import com.xiaomi.stat.event.StatRecord;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * One test, because the analytics store and its threads live for the whole process.
 */
@RunWith(RobolectricTestRunner.class)
public class EventPosterTest {
    @Test
    public void recordsSessionsAndEventsAndUploadsOnlyWhenThePolicySaysSo() throws Exception {
        AppInfo.init(RuntimeEnvironment.getApplication(), "app", "key", "secret");
        UploadPolicy.getInstance().setPolicy(2, 0);

        Activity activity = Robolectric.buildActivity(Activity.class).get();
        SessionManager.getInstance().onResume(activity, "inbox");
        SessionManager.getInstance().onResume(activity, "compose");
        SessionManager.getInstance().onDeactivate();
        drain(TaskExecutor.getInstance());
        // A short timeout, so the test need not wait 30 s away from the app.
        SessionManager.sessionTimeout = 100;
        Thread.sleep(150);
        SessionManager.getInstance().onResume(activity, null);
        drain(TaskExecutor.getInstance());
        drain(TaskExecutor.getInstance());
        assertEquals(Arrays.asList("inbox", "compose", "Activity"), values("mistat_pv", "value"));
        assertEquals(Arrays.asList("inbox,compose"), values("mistat_session", "extra"));

        EventPoster.postEvent(new EventStat("compose", "send"));
        EventPoster.postEvent(new EventStat("compose", "send"));
        EventPoster.postEvent(new PropertyStat("settings", "theme", "dark"));
        EventPoster.postEvent(new PropertyStat("settings", "theme", "light"));
        drain(TaskExecutor.getInstance());
        assertEquals(Arrays.asList("1", "1"), values("compose", "value"));
        assertEquals(Arrays.asList("light"), values("settings", "value"));
        drain(TaskExecutor.getUploadExecutor());
        assertFalse(uploadLogged());

        UploadPolicy.getInstance().setPolicy(0, 0);
        EventPoster.postEvent(new EventStat("compose", "attach"));
        for (int i = 0; i < 100 && !uploadLogged(); i++) {
            Thread.sleep(20);
        }
        assertTrue(uploadLogged());
        drain(TaskExecutor.getInstance());
        assertEquals(8, new ThreadDeleter().getRecordCount());
    }

    private static List<String> values(String category, String field) {
        List<String> values = new ArrayList<String>();
        for (StatRecord record : new ThreadDeleter().getRecords()) {
            if (category.equals(record.category)) {
                values.add("extra".equals(field) ? record.extra : record.value);
            }
        }
        return values;
    }

    private static boolean uploadLogged() {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MI_STAT")) {
            if (item.msg.contains("\"key\":\"attach\"") && item.msg.contains("\"value\":\"light\"")) {
                return true;
            }
        }
        return false;
    }

    private static void drain(TaskExecutor executor) throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        executor.post(new Task() {
            @Override
            public void execute() {
                done.countDown();
            }
        });
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }
}
