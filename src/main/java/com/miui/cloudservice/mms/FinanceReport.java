/*
 * Lists the currency codes that a finance report amount can be given in.
 */
package com.miui.cloudservice.mms;

public class FinanceReport {

    public static enum MoneyUnit {
        CNY,
        USD,
        EUR,
        GBP,
        JPY,
        KRW,
        HKD,
        MOP,
        TWD
    }
}
