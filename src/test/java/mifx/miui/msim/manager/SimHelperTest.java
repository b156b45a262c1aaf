package mifx.miui.msim.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SimHelperTest {

    @Test
    public void incomingSmsSlotDefaultSlotAndInsertedCount() {
        Application app = RuntimeEnvironment.getApplication();
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("format", "3gpp");
        ReflectionHelpers.setStaticField(SimHelper.class, "simManager", null);
        SimManager manager = SimHelper.getSimManager(app);

        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
        assertEquals(0, SimHelper.getSlotId(app, sms));
        assertEquals(0, SimHelper.getSimId(app, sms));
        assertEquals(0, manager.getDefaultSlotId());
        assertEquals(1, manager.getInsertedSimCount());

        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        assertEquals(-1, manager.getDefaultSlotId());
        assertEquals(0, manager.getInsertedSimCount());
    }

    @Test
    public void simInfoUpdateBroadcastReloadsBothSlots() {
        Application app = RuntimeEnvironment.getApplication();
        ReflectionHelpers.setStaticField(DualSimManager.class, "instance", null);
        DualSimManager manager = DualSimManager.getInstance(app);
        assertEquals(0, manager.getInsertedSimCount());

        shadowOf(app.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(
                SubscriptionInfoBuilder.newBuilder().setId(7).setSimSlotIndex(1)
                        .setDisplayName("Second").buildSubscriptionInfo());
        app.sendBroadcast(new Intent("com.miui.selterix.action.SIM_INFO_UPDATE"));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, manager.getInsertedSimCount());
        assertEquals(1, manager.getDefaultSlotId());
        assertEquals(7, manager.getSimIdBySlotId(1));
        assertEquals(1, manager.getSlotIdBySimId(7));
        assertEquals("Second", manager.getDisplayName(1));
        assertNull(manager.getDisplayName(0));
    }
}
