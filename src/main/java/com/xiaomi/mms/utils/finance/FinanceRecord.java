package com.xiaomi.mms.utils.finance;

/**
 * Holder for one finance entry: the account it belongs to, its date, a type code and an amount.
 * All fields are public and mutable.
 */
public class FinanceRecord {
    public int type;
    public double amount;
    public AccountInfo2 account;
    public long date;

    public FinanceRecord(AccountInfo2 account, long date, int type, double amount) {
        this.account = account;
        this.date = date;
        this.type = type;
        this.amount = amount;
    }
}
