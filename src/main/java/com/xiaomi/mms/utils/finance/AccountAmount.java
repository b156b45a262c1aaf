/*
 * Holds one account's money amount and unit and converts it to and from JSON in two shapes, chosen
 * by a version number. Version 0 reads and writes the keys payment and number. Version 1 or higher
 * uses money and money_unit, plus either an account object or a flat accName. The version given at
 * construction also decides what toJson produces, so an amount read in one shape is written back
 * in the same one. toSummaryJson is a separate, compact shape that keeps only the account name.
 */
package com.xiaomi.mms.utils.finance;

import android.text.TextUtils;

import com.miui.cloudservice.mms.FinanceReport.MoneyUnit;
import com.xiaomi.mms.utils.log.LogHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountAmount {

    /**
     * Null after the no-argument constructor, and after a legacy parse without number; toJson and
     * toSummaryJson dereference it, so it must be set before serializing.
     */
    public AccountInfo2 account;
    public double amount;
    public MoneyUnit moneyUnit = MoneyUnit.CNY;

    /**
     * Defaults to 1, so instances built with the no-argument constructor serialize in the current
     * shape.
     */
    private int version = 1;

    public AccountAmount() {

    }

    /**
     * A negative version matches neither branch and leaves every field at its default.
     */
    public AccountAmount(JSONObject jAccountDetail, int version) {
        this.version = version;
        if (version == 0) {
            parseLegacy(jAccountDetail);
        } else if (version >= 1) {
            parse(jAccountDetail, version);
        }
    }

    private void parse(JSONObject jAmount, int version) {
        try {
            this.amount = jAmount.optDouble("money", 0);
            String moneyName = jAmount.optString("money_unit");
            if (!TextUtils.isEmpty(moneyName)) {
                // An unknown unit name makes valueOf throw IllegalArgumentException, which the
                // JSONException handler does not catch, so it reaches the caller.
                moneyUnit = MoneyUnit.valueOf(moneyName);
            } else {
                moneyUnit = MoneyUnit.CNY;
            }

            String accName = jAmount.optString("accName");
            if (!TextUtils.isEmpty(accName)) {
                // A flat accName, as written by toSummaryJson, becomes both number and name with
                // type -1, so after a summary round trip the number equals the display name.
                this.account = new AccountInfo2(accName, accName, -1);
            } else {
                if (jAmount.has("account")) {
                    JSONObject jAccount = jAmount.getJSONObject("account");
                    this.account = new AccountInfo2(jAccount.toString());
                } else {
                    // With neither key present the account is empty rather than null, so
                    // account.number reads as an empty string.
                    this.account = new AccountInfo2("", "", -1);
                }
            }
        } catch (JSONException e) {
            LogHelper.error(e.getMessage());
        }
    }

    private void parseLegacy(JSONObject jAccountDetail) {
        try {
            if (jAccountDetail.has("payment")) {
                // Reached only when the key exists, so a missing payment leaves amount at 0; a
                // non-numeric value throws and also skips the account lookup below.
                this.amount = jAccountDetail.getDouble("payment");
            }

            if (jAccountDetail.has("number")) {
                JSONObject jAccount = jAccountDetail.getJSONObject("number");
                this.account = new AccountInfo2(jAccount.toString());
            }

        } catch (JSONException e) {
            LogHelper.error(e.getMessage());
        }
    }

    private JSONObject toLegacyJson() {
        JSONObject jAccountDetail = new JSONObject();
        try {
            jAccountDetail.put("payment", this.amount);
            jAccountDetail.put("number", account.toJson());

        } catch (JSONException e) {
            LogHelper.error(e.getMessage());
        }
        return jAccountDetail;
    }

    private JSONObject toCurrentJson() {
        JSONObject jAmount = new JSONObject();
        try {
            jAmount.put("money", amount);
            jAmount.put("money_unit", moneyUnit.toString());
            jAmount.put("account", account.toJson());
        } catch (JSONException e) {
            LogHelper.error(e.getMessage());
        }
        return jAmount;
    }

    public JSONObject toSummaryJson() {
        JSONObject jAmount = new JSONObject();
        try {
            jAmount.put("money", amount);
            jAmount.put("money_unit", moneyUnit.toString());
            jAmount.put("accName", account.name);
        } catch (JSONException e) {
            LogHelper.error(e.getMessage());
        }
        return jAmount;
    }

    public JSONObject toJson() {
        return version == 0 ? toLegacyJson() : toCurrentJson();
    }

    @Override
    public String toString() {
        return toJson().toString();
    }
}
