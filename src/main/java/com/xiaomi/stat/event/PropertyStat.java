/*
 * Stat holding a string value for a category and key. It becomes a StatRecord of type property
 * with the value passed through unchanged and extra left null.
 */
package com.xiaomi.stat.event;

public class PropertyStat extends StatEvent {

    private String mValue;

    private String key;

    private String category;

    public PropertyStat(String category, String key, String value) {

        this.category = category;
        this.key = key;
        this.mValue = value;

    }

    @Override
    public StatRecord toRecord() {
        StatRecord record = new StatRecord();
        record.category = category;
        record.key = key;
        record.timeStamp = timestamp;
        record.value = mValue;
        record.type = "property";
        return record;

    }
}
