/*
 * Describes an account by number, display name and integer type; it is built either directly or
 * from a JSON string, and written back with the keys name, number and type.
 */
package com.xiaomi.mms.utils.finance;

import com.xiaomi.mms.utils.log.LogHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountInfo2 {
    public String number;
    public String name;
    public int type;

    public AccountInfo2(String number, String name, int type) {
        this.number = number;
        this.name = name;
        this.type = type;
    }

    /**
     * A missing number becomes an empty string and a missing name falls back to the number. A
     * missing type leaves 0, not the -1 used elsewhere for flat names. Unparseable input is logged
     * and leaves null strings and type 0.
     */
    public AccountInfo2(String str) {
        try {
            JSONObject jAccountInfo = new JSONObject(str);
            if (jAccountInfo.has("number")) {
                this.number = jAccountInfo.getString("number");
            } else {
                this.number = "";
            }

            if (jAccountInfo.has("name")) {
                this.name = jAccountInfo.getString("name");
            } else {
                this.name = this.number;
            }

            if (jAccountInfo.has("type")) {
                this.type = jAccountInfo.getInt("type");
            }
        } catch (JSONException e) {
            LogHelper.error(e.getMessage());
        }
    }

    public JSONObject toJson() {
        JSONObject accountInfo = new JSONObject();
        try {
            accountInfo.put("name", name);
            accountInfo.put("number", number);
            accountInfo.put("type", type);
        } catch (JSONException e) {
            LogHelper.error(e.getMessage());
        }
        return accountInfo;
    }

    @Override
    public String toString() {
        return toJson().toString();
    }
}
