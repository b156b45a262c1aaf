package com.miui.yellowpage.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.telephony.TelephonyManager;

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
        server.addPlace(new JSONObject("{\"latitude\":39.91,\"longitude\":116.39,\"province\":\"Beijing\",\"city\":\"Beijing\","
                + "\"district\":\"Dongcheng\",\"street\":\"Chang'an Avenue\",\"street_number\":\"1\",\"locId\":\"101\"}"));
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
                    location.setLatitude(39.9);
                    location.setLongitude(116.4);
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
        assertEquals("010", locator.getCurrentAreaCode());
    }
}
