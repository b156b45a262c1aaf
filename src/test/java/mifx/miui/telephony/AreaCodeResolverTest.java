package mifx.miui.telephony;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.location.Address;

import java.util.Locale;

import mifx.miui.telephony.area.AreaCodeResolver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-rCN")
public class AreaCodeResolverTest {
    @Test
    public void cityGivesItsAreaCodeWithTheNationalPrefix() {
        Context context = RuntimeEnvironment.getApplication();
        Address address = new Address(Locale.ENGLISH);
        address.setLocality("Beijing");
        assertEquals("010", AreaCodeResolver.getInstance().resolveAreaCode(context, address));
        address.setLocality("Atlantis");
        assertNull(AreaCodeResolver.getInstance().resolveAreaCode(context, address));
    }
}
