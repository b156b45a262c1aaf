package mifx.miui.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MmsLiteSettingsTest {
    @Test
    public void quietModeIsStoredAndAnnounced() {
        Application app = RuntimeEnvironment.getApplication();
        assertFalse(MmsLiteSettings.isQuietModeEnabled(app));
        assertEquals(1380, MmsLiteSettings.getQuietStartTime(app));

        MmsLiteSettings.setQuietModeEnabled(app, true);
        assertTrue(MmsLiteSettings.isQuietModeEnabled(app));
        Intent announced = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("miui.intent.action.MMSLITE_QUIET_MODE_NOTIFICATION", announced.getAction());
        assertTrue(announced.getBooleanExtra("miui.intent.extra.QUIET_MODE_ENABLE", false));
    }
}
