package com.xiaomi.mmslite.xmsf.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.xiaomi.mms.transaction.MxActivateService;
import com.xiaomi.mmslite.xmsf.account.cloud.PrefStore;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class ActivateServiceTest {
    @Rule
    public final AccountServerRule server = new AccountServerRule();

    @Before
    public void setUp() throws Exception {
        Sims.insert(RuntimeEnvironment.getApplication());
    }

    @Test
    public void activatesTheSimBySmsAndFollowsItsRemoval() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ActivateService.startActivate(app, 0, true);
        ServiceController<ActivateService> service = Robolectric.buildService(ActivateService.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1);

        Sims.deliverSms(server.get(), "13800000001");
        Await.until("activation", () -> {
            Intent status = Sims.broadcast(app, "com.xiaomi.mmslite.xmsf.action.ACTIVATE_STATUS_CHANGED");
            return status != null && status.getIntExtra("activate_status", 0) == 2;
        });

        Intent activated = Sims.broadcast(app, "com.xiaomi.action.SIM_ACTIVATED");
        assertEquals("13800000001", activated.getStringExtra("extra_phone"));
        // The activate-all broadcast reaches this app's MX activation.
        Await.until("the MX activation", () -> shadowOf(app).peekNextStartedService() != null);
        Intent mx = shadowOf(app).getNextStartedService();
        assertEquals(MxActivateService.class.getName(), mx.getComponent().getClassName());
        assertEquals(activated.getStringExtra("extra_user_id"), mx.getStringExtra("extra_user_id"));
        assertEquals(server.get().users.get(activated.getStringExtra("extra_user_id")).phone, "13800000001");
        JSONObject saved = new JSONObject(PrefStore.getString(app, "pref_activate_info"))
                .getJSONArray("activate_info").getJSONObject(0);
        assertEquals("13800000001", saved.getString("phone"));

        new GreenSimStateReceiver2().onReceive(app,
                new Intent("android.intent.action.SIM_STATE_CHANGED").putExtra("ss", "ABSENT"));
        Intent removed = shadowOf(app).getNextStartedService();
        assertFalse(removed.getBooleanExtra("extra_sim_inserted", true));
        service.withIntent(removed).startCommand(0, 2);
        Await.until("sim state broadcast", () -> {
            Intent state = Sims.broadcast(app, "com.xiaomi.mmslite.xmsf.action.MICLOUD_SIM_STATE_CHANGED");
            return state != null && !state.getBooleanExtra("sim_inserted", true);
        });
    }
}
