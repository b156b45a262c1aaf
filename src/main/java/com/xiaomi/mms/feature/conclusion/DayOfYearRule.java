/*
 * Changes only the key under which DateRangeMessageFilter groups a matching message: the day of
 * the year of its date, as a decimal string.
 */
package com.xiaomi.mms.feature.conclusion;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class DayOfYearRule extends DateRangeMessageFilter {
    /**
     * This calendar is reused on every call, so one instance must not be used from several threads
     * at once. Example: the second of February gives "33".
     */
    private GregorianCalendar calendar = new GregorianCalendar();
    public DayOfYearRule() {
        super();
    }

    public DayOfYearRule(String pattern) {
        super(pattern);
    }

    @Override
    protected String extractKey(SmsRow sms) {
        calendar.setTimeInMillis(sms.date);
        return String.format("%d", calendar.get(Calendar.DAY_OF_YEAR));
    }
}
