/*
 * Holds one finance report: per-type totals, per-account income and payment amounts, message
 * statistics and contact lists. It can be filled from bill records through aggregate, from a
 * database row through the Cursor constructor, or from a legacy abstract string. The Cursor path
 * parses the compact performance info at once but keeps the full report text pending until
 * applyPendingContent runs; if the performance info is empty, it parses the full report
 * immediately. toString writes camelCase legacy JSON when version is 0 and snake_case report JSON
 * otherwise.
 */
package com.xiaomi.mms.utils.finance;

import android.database.Cursor;
import android.text.TextUtils;

import com.miui.cloudservice.mms.FinanceReport.MoneyUnit;
import com.xiaomi.mms.utils.finance.store.FinanceDbStore;
import com.xiaomi.mms.utils.log.LogHelper;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于报告数据的加工处理
 */
public class FinanceReportData {

    private static boolean DEBUG = false;
    private static boolean VERBOSE = false;
    private static String TAG = "FinanceData";

    /**
     * Full report JSON from the database row; applyPendingContent parses it and then drops it, so
     * it is applied only once.
     */
    private String pendingContent;

    /**
     * Epoch milliseconds; the abstract path derives it from a calendar in parseAbstract.
     */
    public long date;
    public long bindId = 0;
    public int reportType;
    public long reportDate;
    /**
     * Selects the output format in toString: 0 gives legacy, any other value gives the report
     * format. It is read from the report JSON, so it is still 1 when parsePerfInfo runs from the
     * Cursor constructor.
     */
    public int version = 1;

    // 按照类别，保存账单数据,index代表数据类型
    public ArrayList<ArrayList<FinanceRecord>> records;
    public int msgCount = 0;
    public int mxCount = 0;
    public double mxMoney = 0;
    public int mxPercent = 0;
    public double netAsset;

    public ArrayList<NumberRecord> relationshipContacts = new ArrayList<NumberRecord>();
    public ArrayList<String> helpContacts = new ArrayList<String>();
    /**
     * Indexed by summary type; aggregate treats index 0 as income and 1 as payment.
     */
    public double[] totals = new double[4];
    // 账户 VS 金额
    public final HashMap<String, AccountAmount> inputStatistic = new HashMap<String, AccountAmount>();
    /**
     * Like inputStatistic, keyed by account number, except after parseAbstract, where the JSON
     * keys are used as they stand; a later entry with the same key replaces the earlier one.
     */
    public final HashMap<String, AccountAmount> paymentStatistic = new HashMap<String, AccountAmount>();
    public final ArrayList<NumberRecord> commonService = new ArrayList<NumberRecord>();

    public FinanceReportData() {
        // do nothing
    }

    /**
     * Order matters: parsePerfInfo may call applyPendingContent, so pendingContent must be
     * assigned before it.
     */
    public FinanceReportData(Cursor cursor) {
        this.date = cursor.getLong(FinanceDbStore.COL_DATE);
        this.bindId = cursor.getLong(FinanceDbStore.COL_BIND_ID);
        this.reportDate = cursor.getLong(FinanceDbStore.COL_EX_FIELD1);
        this.reportType = cursor.getInt(FinanceDbStore.COL_EX_FIELD2);
        this.pendingContent = cursor.getString(FinanceDbStore.COL_EXTENSION);
        parsePerfInfo(cursor.getString(FinanceDbStore.COL_EX_FIELD3));
    }

    public FinanceReportData(String strJson) {
        parseAbstract(strJson);
    }

    /**
     * Calls after the first do nothing because the content is cleared. Parsing appends to the
     * contact lists and replaces the per-account maps.
     */
    public void applyPendingContent() {
        if (pendingContent != null) {
            parseReport(pendingContent);
            pendingContent = null;
        }
    }

    /**
     * Reads the legacy camelCase format written by toLegacyString. Every key is optional, and a
     * failure part way through keeps whatever was parsed before it.
     */
    private void parseAbstract(String abstractInfo) {

        try {
            JSONObject jAbstract = new JSONObject(abstractInfo);
            if (jAbstract.has("month")) {
                this.reportDate = jAbstract.getInt("month");
            }

            // reportType is always 3 on this path, and version is not touched, so it keeps its
            // default of 1.
            this.reportType = 3;
            GregorianCalendar calendar = new GregorianCalendar();
            // The year is fixed at 2014, the day is 1, and the month field is reportDate + 1,
            // while the hour, minute and second keep the current time. Months are zero-based, so a
            // month value of 0 gives February 1, 2014, and values past 11 roll into later years
            // because the calendar is lenient.
            calendar.set(2014, (int) (this.reportDate + 1), 1);
            this.date = calendar.getTimeInMillis();

            if (jAbstract.has("msgCount")) {
                msgCount = jAbstract.getInt("msgCount");
            }

            if (jAbstract.has("mxCount")) {
                mxCount = jAbstract.getInt("mxCount");
            }

            if (jAbstract.has("mxMoney")) {
                mxMoney = jAbstract.getDouble("mxMoney");
            }

            if (jAbstract.has("mxPercent")) {
                mxPercent = jAbstract.getInt("mxPercent");
            }

            if (jAbstract.has("totalAssets")) {
                netAsset = jAbstract.getDouble("totalAssets");
            }

            if (jAbstract.has("relationshipContacts")) {
                JSONArray jContacts = jAbstract.getJSONArray("relationshipContacts");
                for (int contactsCnt = 0; contactsCnt < jContacts.length(); contactsCnt++) {
                    NumberRecord numberRecord = new NumberRecord(
                            jContacts.getJSONObject(contactsCnt).toString());
                    relationshipContacts.add(numberRecord);
                }
            }

            if (jAbstract.has("helpContacts")) {
                JSONArray jContacts = jAbstract.getJSONArray("helpContacts");
                for (int contactsCnt = 0; contactsCnt < jContacts.length(); contactsCnt++) {
                    helpContacts.add(jContacts.getString(contactsCnt));
                }
            }

            if (jAbstract.has("totals")) {
                JSONArray jTotals = jAbstract.getJSONArray("totals");
                // Entries fill totals by position, and totals has four slots.
                for (int i = 0; i < jTotals.length(); i++) {
                    totals[i] = jTotals.getDouble(i);
                }
            }

            if (jAbstract.has("commonService")) {
                JSONArray jContacts = jAbstract.getJSONArray("commonService");
                for (int contactsCnt = 0; contactsCnt < jContacts.length(); contactsCnt++) {
                    NumberRecord numberRecord = new NumberRecord(
                            jContacts.getJSONObject(contactsCnt).toString());
                    commonService.add(numberRecord);
                }
            }

            if (jAbstract.has("inputStatistic")) {
                JSONObject jInputs = jAbstract.getJSONObject("inputStatistic");
                Iterator<String> keys = jInputs.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    // Statistic entries are read in the legacy shape (payment and number), so each
                    // AccountAmount carries version 0 and writes that shape back.
                    AccountAmount accountAmount = new AccountAmount(jInputs.getJSONObject(key), 0);
                    inputStatistic.put(key, accountAmount);
                }
            }

            if (jAbstract.has("paymentStatistic")) {
                JSONObject jInputs = jAbstract.getJSONObject("paymentStatistic");
                Iterator<String> keys = jInputs.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    AccountAmount accountAmount = new AccountAmount(jInputs.getJSONObject(key), 0);
                    paymentStatistic.put(key, accountAmount);
                }
            }

        } catch (JSONException e) {
            LogHelper.error(e.getMessage());
        }
    }

    /**
     * Parses the full report format. report_type, report_date, version and summary_level1 are
     * required, and a missing one raises JSONException, which is logged and skips every step after
     * it.
     */
    private void parseReport(String content) {
        if (VERBOSE) {
            LogHelper.verbose(TAG, "content=" + content);
        }
        try {
            JSONObject jReport = new JSONObject(content);
            reportType = jReport.getInt("report_type");
            reportDate = jReport.getLong("report_date");
            // Must be read before parseAccountDetail, which passes it to each AccountAmount to
            // choose its parse shape.
            version = jReport.getInt("version");

            if (jReport.has("message")) {
                parseMessageStats(jReport.getJSONObject("message"));
            }

            if (jReport.has("net_asset")) {
                netAsset = jReport.getDouble("net_asset");
            }

            JSONArray jSummary = jReport.getJSONArray("summary_level1");
            parseSummaryLevel1(jSummary);

            if (jReport.has("summary_level2")) {
                jSummary = jReport.getJSONArray("summary_level2");
                parseSummaryLevel2(jSummary);
            }

            if (jReport.has("account_detail")) {
                JSONArray jAccounts = jReport.getJSONArray("account_detail");
                // Replaces any income entries that parsePerfInfo already loaded from the same row.
                parseAccountDetail(jAccounts);
            }

            // Contacts are appended to the existing lists, not replacing them.
            parseContacts(jReport);

        } catch (JSONException e) {
            LogHelper.error(e.getMessage());
        }
    }

    /**
     * Parses the compact text written by toAbstractJson: total goes to totals[0], and each income
     * item, in the accName shape, becomes an inputStatistic entry. An empty string means there is
     * no summary, so the pending full report is parsed instead.
     */
    private void parsePerfInfo(String perfInfo) {
        if (VERBOSE) {
            LogHelper.verbose(TAG, "perfInfo=" + perfInfo);
        }
        if (TextUtils.isEmpty(perfInfo)) {
            applyPendingContent();
            return;
        }
        try {
            JSONObject jReport = new JSONObject(perfInfo);
            totals[0] = jReport.getDouble("total");
            JSONArray jAccounts = jReport.getJSONArray("income");
            for (int j = 0; j < jAccounts.length(); j++) {
                JSONObject item = jAccounts.getJSONObject(j);
                AccountAmount accountAmount = new AccountAmount(item, version);
                // The key is account.number, which for an accName item equals the name, so items
                // with the same name overwrite each other.
                inputStatistic.put(accountAmount.account.number, accountAmount);
            }
        } catch (JSONException e) {
            LogHelper.error(e.getMessage());
        }
    }

    /**
     * Writes total and one summary per income entry, in the map's iteration order; only the
     * account name survives, not its number or type.
     */
    private void putIncome(JSONObject jReport) {
        try {
            jReport.put("total", totals[0]);
            JSONArray jAccounts = new JSONArray();
            Iterator<String> keys = inputStatistic.keySet().iterator();
            while (keys.hasNext()) {
                String key = keys.next();
                AccountAmount accountAmount = inputStatistic.get(key);
                jAccounts.put(accountAmount.toSummaryJson());
            }
            jReport.put("income", jAccounts);
        } catch (JSONException e) {
            LogHelper.error(e.getMessage());
        }
    }

    private void parseMessageStats(JSONObject jMessage) throws JSONException {
        if (jMessage.has("msg_count")) {
            this.msgCount = jMessage.getInt("msg_count");
        }

        if (jMessage.has("mx_count")) {
            this.mxCount = jMessage.getInt("mx_count");
        }

        if (jMessage.has("mx_money")) {
            this.mxMoney = jMessage.getDouble("mx_money");
        }

        if (jMessage.has("mx_percent")) {
            this.mxPercent = jMessage.getInt("mx_percent");
        }
    }

    /**
     * summary_type is used directly as an index into totals, so it must be 0 to 3; for example,
     * {summary_type: 1, money: 30} sets totals[1] to 30.
     */
    private void parseSummaryLevel1(JSONArray jSummaryL1) throws JSONException {
        for (int j = 0; j < jSummaryL1.length(); j++) {
            JSONObject item = jSummaryL1.getJSONObject(j);
            int type = item.getInt("summary_type");
            totals[type] = item.getDouble("money");
        }
    }

    private void parseSummaryLevel2(JSONArray jSummaryType2) {

    }

    /**
     * Both maps are cleared first, so the account detail fully replaces earlier income and payment
     * entries. summary_type 0 goes to income and 1 to payment; other types are logged and dropped.
     */
    private void parseAccountDetail(JSONArray jAccounts) throws JSONException {
        inputStatistic.clear();
        paymentStatistic.clear();

        for (int j = 0; j < jAccounts.length(); j++) {
            JSONObject accountItem = jAccounts.getJSONObject(j);
            if (VERBOSE) {
                LogHelper.verbose(TAG, "accountItem=" + accountItem.toString());
            }

            int type = accountItem.getInt("summary_type");
            AccountAmount account = new AccountAmount(accountItem, version);
            switch (type) {
                case 0:
                    inputStatistic.put(account.account.number, account);
                    break;

                case 1:
                    paymentStatistic.put(account.account.number, account);
                    break;

                default:
                    LogHelper.error("Other summary type not supported. type=" + type);
                    break;
            }
        }
    }

    /**
     * Each of relationship_contacts, help_contacts and services is optional and, when present,
     * appended to its list.
     */
    private void parseContacts(JSONObject jReport) throws JSONException {
        JSONArray jContacts = new JSONArray();
        if (jReport.has("relationship_contacts")) {
            jContacts = jReport.getJSONArray("relationship_contacts");
            for (int contactsCnt = 0; contactsCnt < jContacts.length(); contactsCnt++) {
                NumberRecord numberRecord = new NumberRecord(
                        jContacts.getJSONObject(contactsCnt).toString());
                relationshipContacts.add(numberRecord);
            }
        }

        if (jReport.has("help_contacts")) {
            jContacts = jReport.getJSONArray("help_contacts");
            for (int contactsCnt = 0; contactsCnt < jContacts.length(); contactsCnt++) {
                helpContacts.add(jContacts.getString(contactsCnt));
            }
        }

        if (jReport.has("services")) {
            jContacts = jReport.getJSONArray("services");
            for (int contactsCnt = 0; contactsCnt < jContacts.length(); contactsCnt++) {
                NumberRecord numberRecord = new NumberRecord(
                        jContacts.getJSONObject(contactsCnt).toString());
                commonService.add(numberRecord);
            }
        }
    }

    /**
     * Precondition: records holds at least four lists, as loadBills returns. Sums are added onto
     * the existing totals and map amounts, so a second call counts everything twice. Example:
     * income of 100 and 50 from account A and a payment of 30 give totals[0] 150, totals[1] 30,
     * netAsset 120 and an inputStatistic amount of 150 for A.
     */
    public void aggregate() {
        for (int type = 0; type < 4; type++) {
            ArrayList<FinanceRecord> list = records.get(type);
            for (FinanceRecord item : list) {
                totals[type] += item.amount;
            }
        }

        // Only types 0 and 1 enter the net asset; types 2 and 3 are totalled but not used here.
        netAsset = totals[0] - totals[1];

        for (FinanceRecord item : records.get(0)) {
            if (!inputStatistic.containsKey(item.account.number)) {
                // New entries come from the no-argument constructor, so they have version 1 and
                // CNY, and they share the record's account object.
                AccountAmount accountAmount = new AccountAmount();
                accountAmount.account = item.account;
                inputStatistic.put(item.account.number, accountAmount);
            }
            inputStatistic.get(item.account.number).amount += item.amount;
        }

        for (FinanceRecord item : records.get(1)) {
            if (!paymentStatistic.containsKey(item.account.number)) {
                AccountAmount accountAmount = new AccountAmount();
                accountAmount.account = item.account;
                paymentStatistic.put(item.account.number, accountAmount);
            }
            paymentStatistic.get(item.account.number).amount += item.amount;
        }
    }

    @Override
    public String toString() {
        return (version == 0 ? toLegacyString() : toReportString());
    }

    /**
     * Produces the text that parsePerfInfo later reads back; only total and income are included.
     */
    public String toAbstractJson() {
        JSONObject jAbstract = new JSONObject();
        putIncome(jAbstract);
        String abstractInfo = jAbstract.toString();
        if (DEBUG) {
            LogHelper.verbose("abstractInfo=" + abstractInfo);
        }
        return abstractInfo;

    }

    /**
     * Mirror of parseAbstract with the same camelCase keys. All four totals slots are written, and
     * each statistic is written in its own AccountAmount shape.
     */
    private String toLegacyString() {
        JSONObject jOutput = new JSONObject();
        try {
            jOutput.put("month", this.reportDate);

            jOutput.put("msgCount", this.msgCount);

            jOutput.put("mxCount", this.mxCount);
            jOutput.put("mxMoney", this.mxMoney);

            jOutput.put("mxPercent", this.mxPercent);

            jOutput.put("totalAssets", this.netAsset);

            JSONArray jRelationshipContacts = new JSONArray();
            for (NumberRecord numberRecord : relationshipContacts) {
                jRelationshipContacts.put(numberRecord.toJson());
            }
            jOutput.put("relationshipContacts", jRelationshipContacts);

            JSONArray jHelpContacts = new JSONArray();
            for (String contact : helpContacts) {
                jHelpContacts.put(contact);
            }
            jOutput.put("helpContacts", jHelpContacts);

            JSONArray jTotals = new JSONArray();
            for (double total : totals) {
                jTotals.put(Double.valueOf(total));
            }
            jOutput.put("totals", jTotals);

            JSONObject jInputStatistic = new JSONObject();
            for (String key : this.inputStatistic.keySet()) {
                jInputStatistic.put(key, this.inputStatistic.get(key).toJson());
            }
            jOutput.put("inputStatistic", jInputStatistic);

            JSONObject jPaymentStatistic = new JSONObject();
            for (String key : this.paymentStatistic.keySet()) {
                jPaymentStatistic.put(key, this.paymentStatistic.get(key).toJson());
            }
            jOutput.put("paymentStatistic", jPaymentStatistic);

            JSONArray jCommonService = new JSONArray();
            for (NumberRecord item : this.commonService) {
                jCommonService.put(item.toJson());
            }
            jOutput.put("commonService", jCommonService);

        } catch (JSONException e) {
            LogHelper.error(e.getMessage());
        }
        return jOutput.toString();
    }

    private String toReportString() {
        JSONObject jReport = new JSONObject();

        try {
            jReport.put("report_type", this.reportType);
            jReport.put("report_date", this.reportDate);
            // Written as 1 whatever the field holds, so a reparsed report always has version 1.
            jReport.put("version", 1);

            putMessage(jReport);

            jReport.put("net_asset", netAsset);

            putSummaryLevel1(jReport);
            putSummaryLevel2(jReport);
            putAccountDetail(jReport);

            putContacts(jReport);
        } catch (JSONException e) {
            LogHelper.error(e.getMessage());
        }
        return jReport.toString();
    }

    private void putMessage(JSONObject jReport) throws JSONException {
        JSONObject jMessage = new JSONObject();
        jMessage.put("msg_count", this.msgCount);
        jMessage.put("mx_count", this.mxCount);
        jMessage.put("mx_money", this.mxMoney);
        jMessage.put("mx_percent", this.mxPercent);
        jReport.put("message", jMessage);
    }

    /**
     * Writes one entry per totals slot, with summary_type equal to its index, a message count of 0
     * and CNY as unit; parseSummaryLevel1 reads back only summary_type and money.
     */
    private void putSummaryLevel1(JSONObject jReport) throws JSONException {
        JSONArray jSummaryLevel1 = new JSONArray();
        for (int i = 0; i < totals.length; i++) {
            JSONObject jSummary1 = new JSONObject();
            jSummary1.put("summary_type", i);
            jSummary1.put("msg_count", 0);
            jSummary1.put("money", totals[i]);
            jSummary1.put("money_unit", MoneyUnit.CNY.toString());
            jSummaryLevel1.put(jSummary1);
        }
        jReport.put("summary_level1", jSummaryLevel1);
    }

    private void putSummaryLevel2(JSONObject jReport) {
    }

    /**
     * Each item is the AccountAmount's own JSON plus summary_type 0 for income or 1 for payment,
     * the tags parseAccountDetail uses to split them back.
     */
    private void putAccountDetail(JSONObject jReport) throws JSONException {
        JSONArray jAccountDetails = new JSONArray();
        for (String name : inputStatistic.keySet()) {
            AccountAmount accountAmount = inputStatistic.get(name);
            JSONObject jAccountItem = accountAmount.toJson();
            jAccountItem.put("summary_type", 0);
            jAccountDetails.put(jAccountItem);
        }

        for (String name : paymentStatistic.keySet()) {
            AccountAmount accountAmount = paymentStatistic.get(name);
            JSONObject jAccountItem = accountAmount.toJson();
            jAccountItem.put("summary_type", 1);
            jAccountDetails.put(jAccountItem);
        }

        jReport.put("account_detail", jAccountDetails);
    }

    /**
     * Keys match those read by parseContacts.
     */
    private void putContacts(JSONObject jReport) throws JSONException {
        JSONArray jContacts = new JSONArray();
        for (NumberRecord contact : relationshipContacts) {
            jContacts.put(contact.toJson());
        }
        jReport.put("relationship_contacts", jContacts);

        jContacts = new JSONArray();
        for (String contact : helpContacts) {
            jContacts.put(contact);
        }
        jReport.put("help_contacts", jContacts);

        jContacts = new JSONArray();
        for (NumberRecord serviceContact : commonService) {
            jContacts.put(serviceContact.toJson());
        }
        jReport.put("services", jContacts);
    }
}
