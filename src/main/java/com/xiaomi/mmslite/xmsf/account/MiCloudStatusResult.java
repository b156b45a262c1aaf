/*
 * Pairs the outcome code of a status query, passed to FlagHolder, with the parsed quota, which is
 * null when the query failed.
 */
package com.xiaomi.mmslite.xmsf.account;

import com.xiaomi.mmslite.xmsf.account.model.FlagHolder;
import com.xiaomi.mmslite.xmsf.account.model.QuotaParser;

class MiCloudStatusResult extends FlagHolder {
    final MiCloudStatusService service;
    public QuotaParser statusInfo;

    public MiCloudStatusResult(MiCloudStatusService service, int exception, QuotaParser info) {
        super(exception);
        this.service = service;
        this.statusInfo = info;
    }
}
