/*
 * Immutable pair of an amount type and value produced by AmountExtractor; type 3 rules arrive here
 * as type 1 with the amount negated.
 */
package com.xiaomi.mms.utils.finance.a;

public class AmountResult {
    private int mType;
    private double amount;

    public AmountResult(int type, double amount) {
        this.mType = type;
        this.amount = amount;
    }

    public int getType() {
        return mType;
    }

    public double getAmount() {
        return amount;
    }
}
