/*
 * Records a page view under the fixed category mistat_pv, with the page name as the value; key,
 * type and extra stay null.
 */
package com.xiaomi.stat.event;

public class PageViewStat extends StatEvent {

    private String pageName;

    public PageViewStat(String pageName) {
        this.pageName = pageName;
    }

    public String getCategory() {
        return "mistat_pv";
    }

    @Override
    public StatRecord toRecord() {
        StatRecord eventRecord = new StatRecord();
        eventRecord.category = getCategory();
        eventRecord.timeStamp = this.timestamp;
        eventRecord.value = pageName;
        return eventRecord;
    }
}
