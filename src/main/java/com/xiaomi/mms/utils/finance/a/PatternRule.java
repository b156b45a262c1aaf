/*
 * Pairs a regex compiled once at construction with an amount type; an invalid phrase throws
 * PatternSyntaxException from the constructor.
 */
package com.xiaomi.mms.utils.finance.a;

import java.util.regex.Pattern;

public class PatternRule {
    private Pattern regex;
    private int mType;

    public PatternRule(String phrase, int type) {
        this.regex = Pattern.compile(phrase);
        this.mType = type;
    }

    public Pattern getPattern() {
        return regex;
    }

    public int getType() {
        return mType;
    }
}
