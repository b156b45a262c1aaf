/*
 * Receives network location fixes and publishes them into NetworkLocator's static state under the
 * locator's locationLock, waking any thread blocked in fetchLocation. When the device has moved
 * far from the previous fix, it zeroes the city and area code fetch times so the next update looks
 * both up again. Provider and status callbacks do nothing.
 */
package com.miui.yellowpage.service;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import mifx.miui.provider.yellowpage.utils.YellowPageLog;

class NetworkLocationListener implements LocationListener {
    final NetworkLocator locator;

    NetworkLocationListener(NetworkLocator locator) {
        this.locator = locator;
    }

    @Override
    public void onLocationChanged(final Location location) {
        if (location != null) {
            YellowPageLog.debug(
                    "NetworkLocation",
                    "onLocationchanged: current location is latitude "
                            + location.getLatitude() + " longitude "
                            + location.getLongitude());
            // The lock pairs with the wait in NetworkLocator.fetchLocation; notifyAll must run
            // while holding it and after the new fix is stored, so the woken caller reads the
            // fresh value.
            synchronized (this.locator.locationLock) {
                if (NetworkLocator.lastLocation != null && location != null) {
                    float[] results = new float[1];
                    Location.distanceBetween(
                            NetworkLocator.lastLocation.getLatitude(),
                            NetworkLocator.lastLocation.getLongitude(),
                            location.getLatitude(), location.getLongitude(),
                            results);
                    YellowPageLog.debug(
                            "NetworkLocation",
                            "The distance between ("
                                    + NetworkLocator.lastLocation.getLatitude()
                                    + ","
                                    + NetworkLocator.lastLocation.getLongitude()
                                    + ") and (" + location.getLatitude() + ","
                                    + location.getLongitude() + ") is "
                                    + results[0]);
                    // The distance is in meters: a move of 6000 m exceeds 5000, and a zero fetch
                    // time makes isCityExpired and isAreaCodeExpired both true.
                    if (results[0] > 5000) {
                        NetworkLocator.cityFetchTime = NetworkLocator.areaCodeTime = 0L;
                    }
                }
                NetworkLocator.lastLocation = location;
                NetworkLocator.lastLocationTime = System.currentTimeMillis();
                this.locator.locationLock.notifyAll();
            }
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }
}
