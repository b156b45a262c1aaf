package com.xiaomi.mmslite.xmsf.account.ui;

import com.xiaomi.mmslite.xmsf.account.model.AccountInfo2;

import java.util.Map;

/**
 * Holds the outcome of one registration request to send back to a verification-code fragment: the
 * target fragment, the request that was sent, an int error code, and optional extra string values.
 */
class RegisterResult {
    final LoginVcodeFragment target;
    final AccountInfo2 request;
    final int error;
    final Map<String, String> extras;

    RegisterResult(final LoginVcodeFragment fragment, final AccountInfo2 request,
            final int error, final Map<String, String> extras) {
        super();
        this.target = fragment;
        this.request = request;
        this.error = error;
        this.extras = extras;
    }

    RegisterResult(final LoginVcodeFragment fragment, final AccountInfo2 request,
            final int error) {
        // The shorter constructor leaves extras null, so readers of extras must allow for null.
        this(fragment, request, error, null);
    }
}
