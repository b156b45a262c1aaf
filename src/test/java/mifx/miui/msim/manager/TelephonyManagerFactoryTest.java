package mifx.miui.msim.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.telephony.TelephonyManager;

import mifx.miui.telephony.exception.IllegalDeviceException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class TelephonyManagerFactoryTest {

    @Test
    public void reportsTheSimAsTheTelephonyManagerDoes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ReflectionHelpers.setStaticField(TelephonyManagerFactory.class, "instance", null);
        ShadowTelephonyManager phone = shadowOf(app.getSystemService(TelephonyManager.class));
        SimTelephonyApi api = TelephonyManagerFactory.getTelephonyManager(app);
        assertEquals(1, api.getPhoneCount());

        phone.setSimState(TelephonyManager.SIM_STATE_ABSENT);
        assertEquals(TelephonyManager.SIM_STATE_ABSENT, api.getSimState(0));
        assertFalse(api.isSimInserted(0));
        try {
            api.getRequiredSimId(0);
            fail();
        } catch (IllegalDeviceException expected) {
        }

        phone.setSimState(TelephonyManager.SIM_STATE_READY);
        phone.setSimSerialNumber("89860012345678901234");
        phone.setSimOperator("46000");
        phone.setLine1Number("5550100");
        phone.setDeviceId("860000000000001");
        assertEquals(TelephonyManager.SIM_STATE_READY, api.getSimState(0));
        assertTrue(api.isSimInserted(0));
        assertEquals("89860012345678901234", api.getRequiredSimId(0));
        assertEquals("46000", api.getSimOperator(0));
        assertEquals("5550100", api.getLine1Number(0));
        assertEquals("860000000000001", api.getDeviceId2(0));
        assertNull(api.getLine1Number(1));
        assertFalse(api.isSimInserted(1));
    }
}
