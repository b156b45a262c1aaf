/*
 * Records a session under the fixed category mistat_session. Start and end times are packed into
 * one comma-separated value, and extra is carried alongside.
 */
package com.xiaomi.stat.event;

public class SessionStat extends StatEvent {

    private long startTime;
    private long endTime;

    private String extra;

    public SessionStat(long startTime, long endTime, String extra) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.extra = extra;
    }

    public String getCategory() {
        return "mistat_session";
    }

    @Override
    public StatRecord toRecord() {
        StatRecord eventRecord = new StatRecord();
        eventRecord.category = getCategory();
        eventRecord.timeStamp = this.timestamp;
        // Example: start 1000 and end 5000 become "1000,5000"; key and type stay null.
        eventRecord.value = this.startTime + "," + this.endTime;
        eventRecord.extra = this.extra;
        return eventRecord;
    }
}
