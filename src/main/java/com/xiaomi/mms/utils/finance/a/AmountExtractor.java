/*
 * Applies one PatternRule to a message and, on a match, turns the first capture group into a
 * number and appends typed AmountResult entries to the caller's list. Its return value tells
 * PatternLoader.tryPatterns whether to stop trying further rules.
 */
package com.xiaomi.mms.utils.finance.a;

import com.xiaomi.mms.utils.log.LogHelper;

import java.util.ArrayList;
import java.util.regex.Matcher;

public class AmountExtractor {
    public boolean matchAndAdd(ArrayList<AmountResult> result, String text, PatternRule rule) {
        boolean matched = false;

        Matcher matcher = rule.getPattern().matcher(text);
        if (matcher.find()) {
            try {
                // Patterns without a capture group never count as matched, so the next rule is
                // tried.
                if (matcher.groupCount() > 0) {
                    double amount = parseDouble(matcher.group(1));

                    // type -1 is ignored, 2 counts as both 1 and 2, 3 counts as a negative 1
                    switch (rule.getType()) {
                        case -1:
                            break;
                        case 2:
                            result.add(new AmountResult(1, amount));
                            result.add(new AmountResult(2, amount));
                            break;
                        case 3:
                            result.add(new AmountResult(1, -amount));
                            break;
                        default:
                            result.add(new AmountResult(rule.getType(), amount));
                            break;
                    }

                    // This is set even for type -1, so a matching ignore rule stops later rules
                    // without adding a result.
                    matched = true;
                }
            } catch (NumberFormatException ex) {
                LogHelper.logException("BankExtractor", ex);
            }
        }

        return matched;
    }

    /**
     * Keeps only digits and dots, so "1,234.50" parses as 1234.5. Text with no digits, or with two
     * dots, throws NumberFormatException, which matchAndAdd logs and treats as no match.
     */
    private double parseDouble(String amount) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < amount.length(); i++) {
            char ch = amount.charAt(i);
            if ((ch >= '0' && ch <= '9') || ch == '.') {
                sb.append(ch);
            }
        }

        return Double.parseDouble(sb.toString());
    }
}
