package com.xiaomi.mmslite.xmsf.account;

import android.content.Context;

import com.xiaomi.mmslite.xmsf.account.cloud.LiveReporter;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports a SIM activation that got no phone number, with the operator and gateway it went
 * through, to the live report server.
 */
class ActivateFailureReporter {

    static boolean report(Context context, String operator, String operatorName, String gateway, String reason,
            String hashedDeviceId) {
        Map<String, String> values = new HashMap<String, String>();
        values.put("operator", operator);
        values.put("operator_name", operatorName);
        values.put("gateway", gateway);
        values.put("reason", reason);
        values.put("device", hashedDeviceId);
        return LiveReporter.report(context, "activate_failure", values);
    }
}
