package mifx.miui.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilsTest {
    @Test
    public void signedQueryHashesSortedParametersBetweenKeyAndSecret() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("b", "2");
        params.put("a", "1");
        String query = CommonUtils.buildSignedQuery(params, "K", "S");
        assertTrue(query.startsWith("appkey=K&sign=" + CryptoUtils.sha("Ka1b2S").toUpperCase() + "&"));
        assertEquals("", CommonUtils.buildSignedQuery(new HashMap<String, String>(), "K", "S"));
    }

    @Test
    public void aesRoundTripsOnlyWithA16ByteKey() {
        String sealed = CryptoUtils.aesEncrypt("hello", "0123456789abcdef");
        assertEquals("hello", CryptoUtils.aesDecrypt(sealed, "0123456789abcdef"));
        assertNull(CryptoUtils.aesEncrypt("hello", "short"));
    }
}
