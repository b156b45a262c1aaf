package com.xiaomi.mmslite.xmsf.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.TextView;

import com.miui.mmslite.R;
import com.xiaomi.mmslite.xmsf.account.ui.FullStatusActivity;
import com.xiaomi.mmslite.xmsf.account.ui.MiCloudStatusActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import stub.server.AccountServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAccountAuthenticator.class)
public class MiCloudStatusServiceTest {
    private static final long GIB = 1024L * 1024 * 1024;

    @Rule
    public final AccountServerRule server = new AccountServerRule();

    private static String warning(NotificationManager notifications) {
        Notification notification = shadowOf(notifications).getNotification(202);
        return notification == null ? null : notification.extras.getString(Notification.EXTRA_TITLE);
    }

    @Test
    public void theDailyOverviewWarnsOfLowThenFullSpace() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AccountServer.User user = server.get().addUser("gus@mail.example", "secret12");
        user.usage.put("GalleryImage", 47 * GIB / 10);
        ShadowAccountAuthenticator.signIn(app, user);
        ServiceController<MiCloudStatusService> service = Robolectric.buildService(MiCloudStatusService.class,
                Await.service(app, MiCloudStatusService.class)).create().startCommand(0, 1);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Await.until("the low warning", () -> "Cloud storage is almost full".equals(warning(notifications)));

        // A day later the space is full.
        user.usage.put("GalleryImage", 5 * GIB);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm daily = alarms.getNextScheduledAlarm();
        assertEquals(System.currentTimeMillis() + 86400000L, daily.getTriggerAtMs(), 60000L);
        service.withIntent(shadowOf(daily.operation).getSavedIntent()).startCommand(0, 2);
        Await.until("the full warning", () -> "Cloud storage is full".equals(warning(notifications)));

        Activity status = Robolectric.buildActivity(MiCloudStatusActivity.class,
                shadowOf(shadowOf(notifications).getNotification(202).contentIntent).getSavedIntent()).setup().get();
        assertEquals("All 5.00GB of cloud storage is used", ((TextView) status.findViewById(R.id.title)).getText().toString());
        status.findViewById(R.id.full_btn).performClick();
        assertEquals(FullStatusActivity.class.getName(), shadowOf(status).getNextStartedActivity().getComponent().getClassName());
    }
}
