package com.xiaomi.mmslite.xmsf.account.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.widget.ImageView;
import android.widget.TextView;

import com.miui.mmslite.R;
import com.xiaomi.mmslite.xmsf.account.AccountServerRule;
import com.xiaomi.mmslite.xmsf.account.Await;
import com.xiaomi.mmslite.xmsf.account.MiCloudStatusService;
import com.xiaomi.mmslite.xmsf.account.MiCloudTaskService;
import com.xiaomi.mmslite.xmsf.account.ShadowAccountAuthenticator;
import com.xiaomi.mmslite.xmsf.account.Sims;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stub.server.AccountServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAccountAuthenticator.class)
public class UserDetailInfoActivityTest {
    @Rule
    public final AccountServerRule server = new AccountServerRule();

    @Test
    public void showsTheProfileTheAvatarAndTheStorageUsed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AccountServer.User user = server.get().addUser("eve@mail.example", "secret12");
        user.userName = "eve";
        user.usage.put("GalleryImage", 1024L * 1024 * 1024);
        ShadowAccountAuthenticator.signIn(app, user);
        Sims.bindCloudManager(app);

        // The services that the sign-in starts are not this job's.
        shadowOf(app).clearStartedServices();
        Activity activity = Robolectric.buildActivity(UserDetailInfoActivity.class).setup().get();
        Robolectric.buildService(MiCloudTaskService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        Robolectric.buildService(MiCloudStatusService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        TextView storage = (TextView) activity.findViewById(R.id.storage);
        Await.until("the profile", () -> "eve".equals(((TextView) activity.findViewById(R.id.user_name)).getText().toString()));
        Await.until("the storage", () -> storage.getText().length() > 0);
        assertEquals("1.00GB of 5.00GB used", storage.getText().toString());
        assertEquals("eve@mail.example", ((TextView) activity.findViewById(R.id.email)).getText().toString());
        assertNotNull(((ImageView) activity.findViewById(R.id.avatar)).getDrawable());
    }
}
