package mifx.miui.telephony;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParsedNumberTest {
    @Test
    public void numbersWithAndWithoutCountryCodeNormalizeAlike() {
        assertEquals("13800138000", PhoneNumberUtils2.normalizeNumber("+86 138-0013-8000"));
        assertEquals("13800138000", PhoneNumberUtils2.normalizeNumber("13800138000"));
        assertEquals("", PhoneNumberUtils2.normalizeNumber(null));

        ParsedNumber parsed = ParsedNumber.parse("0044 20 7946 0018");
        assertEquals("44", parsed.getCountryCode());
        assertEquals("+442079460018", parsed.getNormalizedNumber(true, false));
        assertFalse(parsed.isLocalNumber());
        assertFalse(parsed.isNormalized());
        parsed.normalize();
        assertEquals("2079460018", parsed.getNormalized());
        parsed.recycle();
    }

    @Test
    public void shortCodesAreServiceNumbersAndKeepTheirExtraPart() {
        ParsedNumber parsed = ParsedNumber.parse("10086,123");
        assertTrue(parsed.isServiceNumber());
        assertEquals("10086", parsed.getNormalizedNumber());
        assertEquals("10086,123", parsed.getNormalizedNumber(false, true));
        parsed.recycle();
        assertEquals("1*********0", PhoneNumberUtils2.toLoggableNumber("13800138000", 1));
    }
}
