package mifx.miui.msim;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import mifx.miui.msim.manager.SimHelper;
import mifx.miui.msim.manager.SingleSimManager;
import mifx.miui.msim.manager.SmsSenderFactory;
import mifx.miui.msim.util.SimDetectorUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class DualSimModelsTest {

    @Test
    public void thisDeviceTakesTheSingleSimPath() {
        Application app = RuntimeEnvironment.getApplication();
        assertFalse(DualSimModels.supportDualSimCards());
        assertNull(MsimMiuiUtils.getInstance());
        assertTrue(SimHelper.getSimManager(app) instanceof SingleSimManager);
        assertNull(SmsSenderFactory.getSmsSender(app).getSmsTag());
    }

    @Test
    public void aKnownDualSimModelWithoutItsVendorTelephonyIsNotDetected() {
        ShadowBuild.setModel("M35c");
        assertTrue(DualSimModels.isM35cOrXM50h());
        assertFalse(SimDetectorUtils.detectDualSim());
    }
}
