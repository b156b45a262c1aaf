/*
 * Plain data record for one MMS access point, holding its name, MMSC address, MMS proxy and port
 * in public, mutable fields.
 */
package com.xiaomi.mms.apn;

public class Apn {

    public String name;
    public String mmsc;
    public String mmsProxy;
    public int mmsPort;

    public Apn(String name) {
        this.name = name;
    }

    public Apn(String name, String mmsc, String mmsProxy, int mmsPort) {
        this(name);
        this.mmsc = mmsc;
        this.mmsProxy = mmsProxy;
        this.mmsPort = mmsPort;
    }

    @Override
    public boolean equals(Object o) {
        if(o == this) {
            return true;
        } else if(!(o instanceof Apn)) {
            return false;
        }
        Apn apn = (Apn)o;
        // Equality compares only the names, ignoring case, so "Internet" equals "INTERNET"
        // whatever the other fields hold.
        return apn.name.equalsIgnoreCase(this.name);
    }

}
