/*
 * Stat with a category, key and long value that becomes a StatRecord; subclasses change only the
 * type string.
 */
package com.xiaomi.stat.event;

public class NumericStat extends StatEvent {

    protected long numericValue;
    private String key;
    private String category;

    public NumericStat(String category, String key, long value) {
        this.category = category;
        this.key = key;
        this.numericValue = value;

    }

    public String getType() {
        return "numeric";
    }

    @Override
    public StatRecord toRecord() {
        StatRecord record = new StatRecord();
        record.category = category;
        record.key = key;
        record.timeStamp = timestamp;
        // Goes through getType so a subclass override names the type. For example, new
        // CountStat("net", "retry", 3) gives type count and value "3".
        record.type = getType();
        record.value = String.valueOf(numericValue);
        return record;

    }
}
