package com.miui.yellowpage.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.telephony.TelephonyManager;

import mifx.miui.provider.yellowpage.YellowPageHelper;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import stub.server.YellowPageServer;

@RunWith(RobolectricTestRunner.class)
public class NetworkLocatorTest {
    private final Application context = RuntimeEnvironment.getApplication();
    @Rule
    public final YellowPageServer server = new YellowPageServer();

    @Test
    public void aNetworkLocationGivesTheCityItsLocationIdAndAreaCode() throws Exception {
        server.addPlace(new JSONObject("{\"latitude\":23.13,\"longitude\":113.26,\"province\":\"Guangdong\",\"city\":\"Guangzhou\","
                + "\"district\":\"Yuexiu\",\"street\":\"Beijing Road\",\"street_number\":\"1\",\"locId\":\"101\"}"));
        server.addPlace(new JSONObject("{\"latitude\":31.23,\"longitude\":121.47,\"province\":\"Shanghai\",\"city\":\"Shanghai\","
                + "\"district\":\"Huangpu\",\"street\":\"Nanjing Road\",\"street_number\":\"2\",\"locId\":\"201\"}"));
        shadowOf((TelephonyManager) context.getSystemService(TelephonyManager.class)).setSimCountryIso("cn");
        final ShadowLocationManager locations = shadowOf((LocationManager) context.getSystemService(LocationManager.class));
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Thread fixes = new Thread() {
            @Override
            public void run() {
                while (!isInterrupted()) {
                    Location location = new Location(LocationManager.NETWORK_PROVIDER);
                    location.setLatitude(23.1);
                    location.setLongitude(113.3);
                    location.setTime(System.currentTimeMillis());
                    locations.simulateLocation(location);
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        };
        fixes.start();
        NetworkLocator locator = new NetworkLocator(context);
        try {
            locator.updateLocationInfo();
        } finally {
            fixes.interrupt();
        }

        assertEquals("101", locator.getLastKnownCity().getValue());
        // The geocoder describes the area code's place as "Guangzhou, Guangdong".
        assertEquals("020", YellowPageHelper.getAreaCode(context));
    }
}
