/*
 * Formats dates like SimpleDateFormat, but first replaces the AM/PM marker for the date's half of
 * the day with a finer day-segment name, chosen by hour from app resources. format points the
 * inherited calendar at the date and asks getDetailedAmPm for the name. It then writes the name
 * into the symbols and installs them before delegating to the superclass.
 */
package mifx.miui.text.util;

import app.context.AppContext;

import android.content.res.Resources;

import com.miui.mmslite.R;

import java.text.DateFormatSymbols;
import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class MiuiDateFormat extends SimpleDateFormat {

    private static final long serialVersionUID = 1;

    public MiuiDateFormat() {
    }

    public MiuiDateFormat(String pattern) {
        super(pattern);
    }

    public MiuiDateFormat(String pattern, DateFormatSymbols formatData) {
        super(pattern, formatData);
    }

    public MiuiDateFormat(String pattern, Locale locale) {
        super(pattern, locale);
    }

    @Override
    public StringBuffer format(Date date, StringBuffer toAppendTo, FieldPosition fieldPosition) {
        DateFormatSymbols dfs = getDateFormatSymbols();
        calendar.setTime(date);
        String[] ampms = dfs.getAmPmStrings();
        // Only the slot for the current half-day is overwritten; e.g. at 14:00 AM_PM is 1, so
        // index 1 receives the segment name chosen for hour 14.
        ampms[calendar.get(Calendar.AM_PM)] = getDetailedAmPm(calendar.get(Calendar.HOUR_OF_DAY));
        dfs.setAmPmStrings(ampms);
        setDateFormatSymbols(dfs);
        return super.format(date, toAppendTo, fieldPosition);
    }
    private String getDetailedAmPm(int hourOfDay) {
         Resources res = AppContext.getAppContext().getResources();
         int[] segments = res.getIntArray(R.array.detailed_am_pm_segments);
         String[] segmentNames = res.getStringArray(R.array.detailed_am_pm_names);
         // Scans the segment start hours from the last one downward and returns the name of the
         // first start at or below the hour; with starts 0, 6, 12, 18, hour 14 matches index 2. An
         // hour below every start yields null.
         int i = segments.length - 1;
         while (i >= 0) {
             if (hourOfDay >= segments[i]) {
                 return segmentNames[i];
             }
             i--;
         }
         return null;
    }

}
