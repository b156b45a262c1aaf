/*
 * Selects dated .txt log files older than FileLogger.maxAgeDays, for LogFlushTask to delete.
 */
package com.xiaomi.mms.utils.log;

import java.io.File;
import java.io.FilenameFilter;
import java.text.ParseException;
import java.util.Date;

class OldLogFilter implements FilenameFilter {
    final long now;
    final LogFlushTask owner;

    OldLogFilter(LogFlushTask logFlushTask, long now)
    {
        owner = logFlushTask;
        this.now = now;
    }

    @Override
    public boolean accept(File dir, String filename) {
        if (filename.endsWith(".txt")) {
            try{
           Date date = FileLogger.dateFormat.parse(filename.substring(0, filename.length() - 4));
            // The name parses to local midnight of its date. With maxAgeDays 2, a file dated two
            // days back is more than 172,800,000 ms old at any moment after midnight today, so
            // only today's and yesterday's files survive. Names that fail to parse are kept.
            return now - date.getTime() > FileLogger.maxAgeDays * 3600L * 1000 * 24;
            } catch(ParseException ex){
                // Pass
            }
        }

        return false;
    }

}
