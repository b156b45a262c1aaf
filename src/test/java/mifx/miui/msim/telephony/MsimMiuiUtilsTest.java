package mifx.miui.msim.telephony;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.telephony.SubscriptionManager;

import mifx.miui.msim.DualSimTelephony;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;

@RunWith(RobolectricTestRunner.class)
public class MsimMiuiUtilsTest {

    @Test
    public void convertsSimIdsToTheLocalSmsSimColumnAndBack() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(
                SubscriptionInfoBuilder.newBuilder().setId(3).setSimSlotIndex(0).buildSubscriptionInfo(),
                SubscriptionInfoBuilder.newBuilder().setId(4).setSimSlotIndex(1).buildSubscriptionInfo());
        DualSimTelephony telephony = MsimMiuiUtils.getInstance();

        assertEquals(0, telephony.getSlotForContext(app, 3));
        assertEquals(1, telephony.getSlotForContext(app, 4));
        assertEquals(-1, telephony.getSlotForContext(app, 9));
        assertEquals(-1, telephony.getSimSlotForContext(app, 5));
    }

    @Test
    public void anSmsTaggedWithItsPhoneTypeLandsInTheSlotOfThatFormat() {
        MsimSmsManagerTelephony telephony = MsimSmsManagerTelephony.getInstance();
        String received = "android.provider.Telephony.SMS_RECEIVED";
        assertEquals(telephony.getSlotFromIntent(new Intent(received).putExtra("format", "3gpp2")),
                telephony.getSlotFromIntent(new Intent(received).putExtra("from", "CDMA")));
        assertEquals(telephony.getSlotFromIntent(new Intent(received).putExtra("format", "3gpp")),
                telephony.getSlotFromIntent(new Intent(received).putExtra("from", "GSM")));
    }
}
