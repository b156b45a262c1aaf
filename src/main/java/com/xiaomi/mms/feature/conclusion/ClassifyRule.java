/*
 * Sorts each message that passes the inherited pattern check into received, received from a
 * special sender, sent or uncounted, and tallies these in a MessageCounts that toString and toJson
 * report. accept only says whether the message fell into a counted class; the tallies grow as a
 * side effect.
 */
package com.xiaomi.mms.feature.conclusion;

import org.json.JSONException;
import org.json.JSONObject;

public class ClassifyRule extends PatternCountFilter {
    protected final MessageCounts stats = new MessageCounts();

    public ClassifyRule() {
        super();
    }

    public ClassifyRule(String pattern) {
        super(pattern);
    }

    @Override
    public String toString() {
        return stats.toString();
    }

    public JSONObject toJson(boolean useSummary, boolean ascending) throws JSONException {
        return stats.toJson(useSummary, ascending);
    }

    @Override
    public boolean accept(SmsRow sms) {
        // Each call changes stats, so accepting the same message twice counts it twice.
        return isCountedCode(classify(sms));
    }

    /**
     * Codes 1 to 3 count; -1 (pattern miss) and 0 (matched, but neither inbox nor countable) do
     * not.
     */
    public static boolean isCountedCode(int code) {
        return code == 1 || code == 2 || code == 3;
    }

    // -1: not matched, 0: not counted, 1: received, 2: received from special address, 3: sent
    protected int classify(SmsRow sms) {
        int code = -1;
        if (super.accept(sms)) {
            if (ConclusionUtils.isInboxMessage(sms.mxStatus, sms.msgBox)) {
                // 收件箱的消息
                ++stats.total;
                ++stats.received;
                // setCursor sets isSpecial from the address, so receivedFromSp is always a subset
                // of received.
                if (sms.isSpecial()) {
                    ++stats.receivedFromSp;
                    code = 2;
                } else {
                    code = 1;
                }
            } else if (ConclusionUtils.isCountable(sms.mxStatus, sms.msgBox)) {
                // 发件箱的消息
                ++stats.total;
                ++stats.sent;
                code = 3;
            } else {
                code = 0;
            }
        }
        return code;
    }
}
