/*
 * Provides the device's coarse location, city and area code, caching each in static fields shared
 * by all instances, each with its own expiry. A caller asks for a fix through fetchLocation, which
 * posts a start message to a shared background looper thread; LocationHandler then registers
 * NetworkLocationListener with the network provider, and the listener stores the fix and wakes the
 * waiting caller through locationLock. City and area code come from sending the coordinates to the
 * geo location service and parsing its JSON reply into an Address. updateLocationInfo chains these
 * steps, refreshing city and area code only when they are older than a day.
 */
package com.miui.yellowpage.service;

import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.text.TextUtils;

import java.util.Locale;

import com.miui.yellowpage.model.LabeledValue;
import mifx.miui.provider.yellowpage.network.HttpRequest;
import com.xiaomi.channel.tools.NetworkUtils2;
import mifx.miui.provider.yellowpage.utils.YellowPageLog;
import mifx.miui.telephony.area.AreaCodeResolver;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkLocator {
    /**
     * Last fix stored by NetworkLocationListener; null until the first fix arrives.
     */
    static Location lastLocation;

    static long lastLocationTime;

    private static String areaCode;

    /**
     * Zero until the first area code lookup, and reset to zero by the listener after a large move;
     * zero counts as expired.
     */
    static long areaCodeTime;

    /**
     * Serializes city lookups across instances; a caller that waited here finds the city the first
     * caller stored and skips the request.
     */
    private static Object cityLock = new Object();

    private static String currentCity;

    private static String currentLocId;

    static long cityFetchTime;

    private static HandlerThread locationThread;

    /**
     * Non-null only while updates are registered; set and cleared on the handler thread.
     */
    private NetworkLocationListener networkListener;

    private Handler mHandler;

    private Context mContext;

    private boolean updating;

    Object locationLock;

    public NetworkLocator(Context context) {
        mContext = context;
        locationLock = new Object();
        initHandler();
    }

    final void requestNetworkLocation() {
        // A repeated start message is ignored while a listener is already registered.
        if (networkListener == null) {
            LocationManager locationManager = (LocationManager) mContext
                    .getSystemService(Context.LOCATION_SERVICE);
            try {
                YellowPageLog.debug("NetworkLocation",
                        "Request network location update listener");
                networkListener = new NetworkLocationListener(this);
                // Asks for fixes at most every 60000 ms and only after moves of at least 10 m.
                locationManager.requestLocationUpdates(
                        LocationManager.NETWORK_PROVIDER, 60000, 10,
                        networkListener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    final void stopNetworkLocation() {
        if (networkListener != null) {
            YellowPageLog.debug("NetworkLocation",
                    "Remove network location update listener");
            LocationManager locationManager = (LocationManager) mContext
                    .getSystemService(Context.LOCATION_SERVICE);
            locationManager.removeUpdates(networkListener);
            networkListener = null;
        }
    }

    private void sendStartMessage() {
        mHandler.sendEmptyMessage(0);
    }

    private void sendStopMessage() {
        mHandler.sendEmptyMessage(1);
    }

    private void initHandler() {
        // Every instance posts to the same process-wide thread, created on first use.
        mHandler = new LocationHandler(this, getLocationThread().getLooper());
    }

    private static synchronized HandlerThread getLocationThread() {
        if (locationThread == null) {
            locationThread = new HandlerThread("GeoLocation",
                    Process.THREAD_PRIORITY_FOREGROUND);
            locationThread.start();
        }
        return locationThread;
    }

    public void updateLocationInfo() {
        // While an update is running on this instance, further calls return at once.
        if (updating) {
            return;
        }
        YellowPageLog.debug("NetworkLocation", "update location info");

        updating = true;

        fetchLocation();

        if (isCityExpired()) {
            getCurrentCity();
        }

        if (isAreaCodeExpired()) {
            getCurrentAreaCode();
        }

        updating = false;
    }

    public Location fetchLocation() {
        // Registration happens asynchronously on the handler thread; this thread goes straight on
        // to wait on the lock.
        if (this.networkListener == null) {
            sendStartMessage();
        }

        // Wait for the listener to deliver a location, shorter on a fast network
        synchronized (this.locationLock) {
            try {
                long waitTime = 10000;
                if (NetworkUtils2.isFastConnection(mContext)) {
                    waitTime = 5000;
                }
                // Returns on the listener's notifyAll or after 10000 ms (5000 ms on a fast
                // connection); on timeout the previous lastLocation, possibly null, is returned.
                this.locationLock.wait(waitTime);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // Asks the handler thread to unregister the listener once this wait ends.
        if (this.networkListener != null) {
            sendStopMessage();
        }

        return lastLocation;
    }

    public Location getLastKnownLocation() {
        YellowPageLog.debug("NetworkLocation", "getLastKnownLocation");
        // A fix older than 60000 ms counts as missing.
        if (isLocationExpired()) {
            return null;
        } else {
            return lastLocation;
        }
    }

    public LabeledValue getLastKnownCity() {
        YellowPageLog.debug("NetworkLocation", "getLastKnownCity");
        // Needs both a city name and a location id, fetched within the last day.
        if (isCityExpired() || TextUtils.isEmpty(currentLocId)
                || TextUtils.isEmpty(currentCity)) {
            return null;
        } else {
            return new LabeledValue(currentCity, currentLocId);
        }
    }

    public String getCurrentAreaCode() {
        YellowPageLog.debug("NetworkLocation", "getCurrentAreaCode");

        // Reuses a fix from the last minute; otherwise blocks in fetchLocation for a new one.
        Location location = getLastKnownLocation();
        if (location == null) {
            location = fetchLocation();
        }

        if (location != null) {
            // The area code and its time are stored even when resolution yields null, so a failed
            // lookup is not retried until a day passes or the listener resets the time.
            areaCode = getAreaCode(location.getLongitude(),
                    location.getLatitude());
            areaCodeTime = System.currentTimeMillis();
            return areaCode;
        }

        return null;
    }

    public LabeledValue getCurrentCity() {
        YellowPageLog.debug("NetworkLocation", "getCurrentCity");
        LabeledValue lv = null;
        Location location = getLastKnownLocation();
        if (location == null) {
            location = fetchLocation();
        }

        if (location != null) {
            synchronized (cityLock) {
                // Checked again under cityLock because another thread may have stored a fresh city
                // while this one waited.
                LabeledValue localLabeledValue = getLastKnownCity();
                if (localLabeledValue != null) {
                    return localLabeledValue;
                }

                Address address = getAddress(mContext, location.getLongitude(),
                        location.getLatitude());
                if (address != null) {
                    currentCity = address.getLocality();
                    // The location id comes from the extras that getAddress fills from the reply's
                    // locId field.
                    currentLocId = address.getExtras().getString(
                            "geo_location_locid");
                    cityFetchTime = System.currentTimeMillis();
                    YellowPageLog.debug("NetworkLocation", "Current city "
                            + currentCity + " locId " + currentLocId);
                    lv = new LabeledValue(currentCity, currentLocId);
                }
            }
        }
        return lv;
    }

    private Address getAddress(Context context, double longitude,
            double latitude) {
        YellowPageLog.debug("NetworkLocation", "getAddress");
        HttpRequest req = new HttpRequest(context, YellowPageUrls.geoLocationUrl());
        req.addParam("longitude", String.valueOf(longitude));
        req.addParam("latitude", String.valueOf(latitude));

        Address address = null;
        // Only a status of 0 from HttpRequest leads to parsing; any other status returns null.
        if (req.getStatus() == 0) {
            JSONObject addObject;
            address = new Address(Locale.getDefault());
            String addInfo = req.getContent();
            try {
                YellowPageLog.debug("NetworkLocation", "Address info is "
                        + addInfo);
                // Every field is required: a missing key throws JSONException, which discards the
                // whole address.
                addObject = new JSONObject(addInfo);
                address.setAdminArea(addObject.getString("province"));
                address.setLocality(addObject.getString("city"));
                address.setSubLocality(addObject.getString("district"));
                address.setThoroughfare(addObject.getString("street"));
                address.setSubThoroughfare(addObject
                        .getString("street_number"));
                Bundle bundle = new Bundle();
                bundle.putString("geo_location_locid",
                        addObject.getString("locId"));
                address.setExtras(bundle);
            } catch (JSONException e) {
                e.printStackTrace();
                address = null;
            }
        }
        return address;
    }

    private String getAreaCode(double longitude, double latitude) {
        YellowPageLog.debug("NetworkLocation", "getAreaCode");
        String areaCode = null;
        Address address = getAddress(mContext, longitude, latitude);
        if (address != null) {
            // AreaCodeResolver maps the address to a code; when getAddress fails no resolution is
            // attempted.
            areaCode = AreaCodeResolver.getInstance().resolveAreaCode(mContext, address);
            YellowPageLog.debug("NetworkLocation", "Current area code is "
                    + areaCode);
        }
        return areaCode;
    }

    private boolean isCityExpired() {
        // A zero fetch time counts as expired, and Math.abs also treats a clock moved back by more
        // than a day as expired.
        return Math.abs(System.currentTimeMillis() - cityFetchTime) > 24L * 60 * 60 * 1000;
    }

    private boolean isLocationExpired() {
        return Math.abs(System.currentTimeMillis() - lastLocationTime) > 60000;
    }

    private boolean isAreaCodeExpired() {
        return Math.abs(System.currentTimeMillis() - areaCodeTime) > 24L * 60 * 60 * 1000;
    }
}
