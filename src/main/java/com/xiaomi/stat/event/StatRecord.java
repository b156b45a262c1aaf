/*
 * Flat record that every stat becomes. toString prints only category, key and value, and leaves
 * out timeStamp, type and extra.
 */
package com.xiaomi.stat.event;

public class StatRecord {
    public String category;
    public String key;
    public long timeStamp;
    public String type;
    public String value;
    public String extra;

    @Override
    public String toString() {
        return "Event [category=" + category +
               ",key=" + key +
               ",value=" + value +
               "]";
    }
}
