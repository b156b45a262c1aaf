package com.android.contacts.msim;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.telephony.SubscriptionManager;
import android.view.View;
import android.widget.ImageView;

import com.miui.mmslite.R;

import mifx.miui.msim.manager.DualSimManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SimInfo4DualTest {

    @Test
    public void namesAndIconsOfBothSlots() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(
                SubscriptionInfoBuilder.newBuilder().setId(3).setSimSlotIndex(0)
                        .setDisplayName("Home").buildSubscriptionInfo(),
                SubscriptionInfoBuilder.newBuilder().setId(4).setSimSlotIndex(1)
                        .buildSubscriptionInfo());
        ReflectionHelpers.setStaticField(DualSimManager.class, "instance", null);
        BaseSimInfo simInfo = SimInfo4Dual.getInstance();
        simInfo.updateSimInfo(app);

        assertEquals("Home", simInfo.getSimOperatorName(app, 0));
        assertEquals("SIM 2", simInfo.getSimOperatorName(app, 1));
        assertEquals(4, simInfo.getSimIdBySlot(1));

        ImageView icon = new ImageView(app);
        simInfo.bindSimInfo(app, 4, 0, icon);
        assertEquals(View.VISIBLE, icon.getVisibility());
        assertEquals(R.drawable.sim2, shadowOf(icon.getDrawable()).getCreatedFromResId());
        simInfo.bindSimInfo(app, 4, 10, icon);
        assertEquals(View.GONE, icon.getVisibility());
    }
}
