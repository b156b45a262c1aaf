package mifx.miui.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContactFilterTest {
    @Test
    public void verdictFollowsQuietModeAndTheUnknownSenderFilter() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(0, ContactFilter.getFilterAction(app, "13800138000", "hello"));

        MmsLiteSettings.setQuietModeEnabled(app, true);
        assertEquals(1, ContactFilter.getFilterAction(app, "13800138000", "hello"));

        MmsLiteSettings.setUnknownSmsFilterEnabled(app, true);
        MmsLiteSettings.setBlacklistSmsAction(app, 1);
        assertEquals(1, ContactFilter.getFilterAction(app, "13800138000", "hello"));
        MmsLiteSettings.setBlacklistSmsAction(app, 3);
        assertEquals(2, ContactFilter.getFilterAction(app, "13800138000", "hello"));
    }

    @Test
    public void serviceAndLocal106NumbersAreSpecial() {
        assertTrue(ContactFilter.isSpecialNumber("95555"));
        assertTrue(ContactFilter.isSpecialNumber("1065502012345"));
        assertFalse(ContactFilter.isSpecialNumber("+861065502012345"));
        assertFalse(ContactFilter.isSpecialNumber(""));
    }
}
