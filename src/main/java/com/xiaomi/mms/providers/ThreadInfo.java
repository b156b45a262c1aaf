/*
 * Plain holder pairing a date, zero until set, with an address.
 */
package com.xiaomi.mms.providers;

class ThreadInfo {
    public long date = 0;
    public String address;
}
