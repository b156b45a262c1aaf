/*
 * Base for SMS filters that test a message body against one case-insensitive regex or a list of
 * them. The test runs in stages: first the parse-type check on whether the message is special,
 * then the pattern stage, then the CountState conditions read from the row's cursor. setPattern
 * and setPatterns each clear the other, so only one pattern mode is active, and with neither set
 * every body passes the pattern stage. The matcher from the last successful find stays in the
 * matcher field, where subclasses can read its groups; subclasses implement accept, usually
 * through matchesBody.
 */
package com.xiaomi.mms.feature.conclusion;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

abstract public class MessageFilter {
    private static final String TAG = MessageFilter.class.getSimpleName();
    protected Pattern pattern = null;
    protected ArrayList<Pattern> patterns = null;
    protected Matcher matcher = null;
    /**
     * Checked only after the pattern stage passes, and all of them must hold.
     */
    protected ArrayList<CountState> conditions;
    private int mParseType = 0;

    public MessageFilter() {
        conditions = new ArrayList<CountState>();
    }

    protected void setPattern(String patternString) {
        pattern = Pattern.compile(patternString, Pattern.CASE_INSENSITIVE);
        patterns = null;
    }

    protected void setPatterns(String[] patternStrings) {
        if (patterns != null) {
            patterns.clear();
        } else {
            patterns = new ArrayList<Pattern>();
        }

        for (String patternString : patternStrings) {
            Pattern pattern = Pattern.compile(patternString, Pattern.CASE_INSENSITIVE);
            patterns.add(pattern);
        }

        pattern = null;
    }

    public void setParseType(int type) {
        mParseType = type;
    }

    // 0: all messages, 1: only non-special, 2: only special; any other type accepts all
    protected boolean matchesParseType(SmsRow sms) {
        if (mParseType == 0) {
            return true;
        } else if (mParseType == 1) {
            return !sms.isSpecial();
        } else if (mParseType == 2) {
            return sms.isSpecial();
        }

        return true;
    }

    protected boolean matchesBody(SmsRow sms) {
        if (!matchesParseType(sms)) {
            return false;
        }

        // Starts true so that a filter with no pattern configured accepts any body, even a null or
        // empty one.
        boolean matchesPattern = true;

        if (pattern != null || patterns != null) {
            String text = sms.body;
            // Once any pattern is configured, a null or empty body fails the pattern stage.
            matchesPattern = false;
            if (!TextUtils.isEmpty(text)) {
                if (pattern != null) {
                    matcher = pattern.matcher(text);
                    matchesPattern = matcher.find();
                } else if (patterns != null) {
                    // Any one of the patterns is enough
                    matchesPattern = true;
                    // Stops at the first pattern that finds a match, leaving that matcher in the
                    // field; if none match, the field holds the last pattern's failed matcher.
                    for (Pattern pattern : patterns) {
                        matcher = pattern.matcher(text);
                        matchesPattern = matcher.find();
                        if (matchesPattern) {
                            break;
                        }
                    }
                }
            }
        }

        // Conditions are consulted only when the pattern stage passed; with an empty conditions
        // list the pattern result alone decides.
        if (matchesPattern) {
            int size = conditions.size();
            if (size != 0) {
                return matchesConditions(sms);
            }
        }
        return matchesPattern;
    }

    /**
     * Combines the conditions with AND and returns true for an empty list. op 0 requires the key
     * to be in uniqueIds, op 1 requires it to be absent, and any other op leaves satisfied false,
     * so the row is rejected.
     */
    protected boolean matchesConditions(SmsRow sms) {
        for (CountState state : conditions) {
            // state.total is used as a column index into the row's cursor, and the long read there
            // is the key looked up in uniqueIds.
            long key = sms.cursor.getLong(state.total);

            boolean satisfied = false;
            switch (state.op) {
                case 0:
                    satisfied = state.uniqueIds.contains(key);
                    break;

                case 1:
                    satisfied = !state.uniqueIds.contains(key);
                    break;
            }

            if (!satisfied) {
                return false;
            }
        }

        return true;
    }

    abstract public boolean accept(SmsRow row);
}
