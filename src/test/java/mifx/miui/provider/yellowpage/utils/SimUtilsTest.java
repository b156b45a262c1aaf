package mifx.miui.provider.yellowpage.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;

@RunWith(RobolectricTestRunner.class)
public class SimUtilsTest {
    @Test
    public void theSimsStateNumberOperatorAndTheImeiComeFromTheTelephony() {
        Application context = RuntimeEnvironment.getApplication();
        ShadowTelephonyManager telephony = shadowOf((TelephonyManager) context.getSystemService(TelephonyManager.class));
        telephony.setSimState(TelephonyManager.SIM_STATE_ABSENT);
        assertFalse(SimUtils.isSimReady(context, -1));

        telephony.setSimState(TelephonyManager.SIM_STATE_READY);
        telephony.setLine1Number("13800138000");
        telephony.setSimOperator("46000");
        telephony.setDeviceId("860000000000017");
        assertTrue(SimUtils.isSimReady(context, -1));
        assertEquals("13800138000", SimUtils.getPhoneNumber(context, -1));
        assertEquals("46000", SimUtils.getSimOperator(context, -1));
        assertEquals("860000000000017", DeviceInfo.getIMEI(context));
    }
}
