/*
 * Static factory that builds a new BlacklistSink on the application context from DisplayConfig.
 * forUri chooses the sink by which keyword appears among the URI's path segments, while each other
 * method returns a fresh sink for one fixed store.
 */
package com.miui.antispam.firewall;

import android.net.Uri;

import com.xiaomi.mms.app.cache.DisplayConfig;

import java.util.List;

public class FirewallDbFactory {
    public static BlacklistSink forUri(Uri uri) {
        List<String> pathSegments = uri.getPathSegments();
        BlacklistSink sink = null;
        // When getPathSegments returns null, nothing is thrown and null is returned.
        if (pathSegments != null) {
            // The checks run in order, so a path containing both "blacklist" and "whitelist" gets
            // the blacklist sink.
            if (pathSegments.contains("blacklist")) {
                sink = blacklistDb();
            } else if (pathSegments.contains("whitelist")) {
                sink = whitelistDb();
            } else if (pathSegments.contains("keyword")) {
                sink = keywordDb();
            } else if (pathSegments.contains("account")) {
                sink = accountDb();
            } else {
                throw new IllegalStateException("please check your uri : " + uri);
            }
        }
        return sink;
    }

    public static BlacklistSink blacklistDb() {
        return new BlacklistSyncer(DisplayConfig.getApplication());
    }

    public static BlacklistSink whitelistDb() {
        return new WhitelistContract(DisplayConfig.getApplication());
    }

    public static BlacklistSink keywordDb() {
        return new KeywordDatabase(DisplayConfig.getApplication());
    }

    public static BlacklistSink accountDb() {
        return new AccountDatabase(DisplayConfig.getApplication());
    }

    public static BlacklistSink legacyDb() {
        return new LegacyDbMigrator(DisplayConfig.getApplication());
    }

    public static BlacklistSink syncDb() {
        return new SyncDatabase(DisplayConfig.getApplication());
    }
}
