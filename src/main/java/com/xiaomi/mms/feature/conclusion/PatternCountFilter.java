/*
 * Counts messages accepted by matchesBody. The no-argument constructor sets no pattern, so it
 * counts every row that passes the parse-type and condition checks.
 */
package com.xiaomi.mms.feature.conclusion;

public class PatternCountFilter extends MessageFilter {
    public int count;

    public PatternCountFilter() {
        count = 0;
    }

    public PatternCountFilter(String pattern) {
        super();
        super.setPattern(pattern);
        count = 0;
    }

    public boolean accept(SmsRow row) {
        boolean accepted = matchesBody(row);
        if (accepted)
            count++;
        return accepted;
    }
}
