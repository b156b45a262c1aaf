/*
 * Bundles a token string with a list of string pairs. Both final fields keep the caller's
 * references as given, without copying.
 */
package com.xiaomi.mmslite.xmsf.account.model;

import android.util.Pair;

import java.util.List;

public class TokenPairs {
    public final List<Pair<String, String>> pairs;
    public final String token;

    public TokenPairs(List<Pair<String, String>> list, String str) {
        this.pairs = list;
        this.token = str;
    }
}
