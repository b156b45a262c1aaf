package com.android.mms.autoregistration;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * What the carrier self-registration keeps between boots: the IMSI the last registration was
 * sent for, and whether the carrier confirmed it.
 */
public class Data {
    private static final String PREFS_NAME = "sms_auto_registration";
    private static final String KEY_IMSI = "imsi";
    private static final String KEY_REGISTERED = "registered";
    private static final String KEY_DISABLED = "disabled";
    private static final String KEY_REGISTERED_WO_SIM = "registered_wo_sim";

    private final SharedPreferences mPrefs;

    public Data(Context context) {
        mPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public String getOldImsi() {
        return mPrefs.getString(KEY_IMSI, null);
    }

    public void setImsi(String imsi) {
        mPrefs.edit().putString(KEY_IMSI, imsi).commit();
    }

    public boolean isRegistered() {
        return mPrefs.getBoolean(KEY_REGISTERED, false);
    }

    public void setRegistered(boolean registered) {
        mPrefs.edit().putBoolean(KEY_REGISTERED, registered).commit();
    }

    /**
     * Set when the device manager server turns the registration off for this device.
     */
    public boolean isDisabled() {
        return mPrefs.getBoolean(KEY_DISABLED, false);
    }

    public void setDisabled(boolean disabled) {
        mPrefs.edit().putBoolean(KEY_DISABLED, disabled).commit();
    }

    /**
     * Registered over Wi-Fi while no SIM was ready.
     */
    public boolean isRegisteredwoSim() {
        return mPrefs.getBoolean(KEY_REGISTERED_WO_SIM, false);
    }

    public void setRegisteredwoSim(boolean registered) {
        mPrefs.edit().putBoolean(KEY_REGISTERED_WO_SIM, registered).commit();
    }
}
