/*
 * Filters SMS rows by calendar fields of their send time: each added range names a Calendar field
 * and inclusive bounds, and a row passes when any one range matches and the ContactConclusion
 * check also accepts it. The calendar is reused and reset by every accept call.
 */
package com.xiaomi.mms.feature.conclusion;

import java.util.ArrayList;
import java.util.GregorianCalendar;

public class DateRangeMessageFilter extends ContactConclusion {
    private ArrayList<ValueRange> ranges;
    private GregorianCalendar calendar;

    public DateRangeMessageFilter() {
        calendar = new GregorianCalendar();
        ranges = new ArrayList<ValueRange>();
    }

    public DateRangeMessageFilter(String uniqueCol) {
        super(uniqueCol);
        calendar = new GregorianCalendar();
        ranges = new ArrayList<ValueRange>();
    }

    /**
     * value is a Calendar field constant handed to calendar.get; for example Calendar.HOUR_OF_DAY
     * with min 22 and max 23 matches messages sent from 22:00 through 23:59.
     */
    public void addRange(int value, int min, int max) {
        ranges.add(new ValueRange(value, min, max));
    }

    public boolean accept(final SmsRow row) {
        calendar.setTimeInMillis(row.date);
        for (ValueRange r : ranges) {
            int v = calendar.get(r.value);
            if (v >= r.min && v <= r.max) {
                return super.accept(row);
            }
        }
        // Reached when no range matched, including when no range was ever added, so an empty
        // filter rejects every row.
        return false;
    }
}
