/*
 * Holds a phone number, a display name and a count, and converts them to and from a JSON object
 * with the keys name, number and count. A record can therefore travel as a string through toString
 * and be rebuilt by the String constructor.
 */
package com.xiaomi.mms.utils.finance;

import com.xiaomi.mms.utils.log.LogHelper;

import org.json.JSONException;
import org.json.JSONObject;

class NumberRecord {
    public String number;
    public String name;
    public int count;

    public NumberRecord(String number, String name, int count) {
        this.number = number;
        this.name = name;
        this.count = count;
    }

    public NumberRecord(AccountInfo2 account, int count) {
        this.number = account.number;
        this.name = account.name;
        this.count = count;
    }

    /**
     * Missing keys fall back: number becomes empty, name copies number, and count keeps its
     * default of 0. On malformed JSON the error is logged and any fields not yet set stay null or
     * 0.
     */
    public NumberRecord(String string) {
        try {
            JSONObject jsonObject = new JSONObject(string);
            if (jsonObject.has("number")) {
                this.number = jsonObject.getString("number");
            } else {
                this.number = "";
            }

            if (jsonObject.has("name")) {
                this.name = jsonObject.getString("name");
            } else {
                this.name = this.number;
            }

            if (jsonObject.has("count")) {
                this.count = jsonObject.getInt("count");
            }
        } catch (JSONException ex) {
            LogHelper.error(ex.getMessage());
        }

    }

    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("name", this.name);
            jsonObject.put("number", this.number);
            jsonObject.put("count", this.count);
        } catch (JSONException ex) {
            LogHelper.error(ex.getMessage());
        }

        return jsonObject;
    }

    /**
     * Returns the JSON text that the String constructor parses back.
     */
    @Override
    public String toString() {
        return this.toJson().toString();
    }
}
