/*
 * Mutable record for one mobile carrier, keyed by its mobile country and network codes, which
 * collects display names and MMS access points as the XML loader adds them.
 */
package com.xiaomi.mms.apn;

import java.util.ArrayList;
import java.util.List;

public class Carrier {

    private String iso;
    private int mcc;
    private int mnc;

    private CarrierNameList carrierNames = new CarrierNameList();
    private List<Apn> apns = new ArrayList<Apn>();

    public Carrier(String iso, int mcc, int mnc) {
        this.iso = iso;
        this.mcc = mcc;
        this.mnc = mnc;
    }

    public int getMcc() {
        return mcc;
    }

    public int getMnc() {
        return mnc;
    }

    public void addCarrierName(String name) {
        carrierNames.addName(name);
    }

    public void addApn(Apn apn) {
        apns.add(apn);
    }

    /**
     * Returns the internal list itself, so changes made by the caller affect this carrier; entries
     * appear in the order addApn was called.
     */
    public List<Apn> getApns() {
        return apns;
    }
}
