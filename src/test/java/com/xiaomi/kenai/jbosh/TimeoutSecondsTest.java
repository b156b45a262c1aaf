package com.xiaomi.kenai.jbosh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TimeoutSecondsTest {
    @Test
    public void parsesSecondsIntoMillis() throws BOSHException {
        assertEquals(30000, TimeoutSeconds.fromString("30").getMillis());
        assertNull(TimeoutSeconds.fromString(null));
    }

    @Test
    public void rejectsTextAndNegativeValues() {
        try {
            TimeoutSeconds.fromString("soon");
            fail();
        } catch (BOSHException e) {
            assertTrue(e.getCause() instanceof NumberFormatException);
        }
        try {
            TimeoutSeconds.fromString("-1");
            fail();
        } catch (BOSHException e) {
            assertNull(e.getCause());
        }
    }
}
