package com.xiaomi.mmslite.xmsf.account;

import org.junit.rules.ExternalResource;

import stub.server.AccountServer;

/**
 * Starts the account server on a CloudServer before each test and stops it after.
 */
public class AccountServerRule extends ExternalResource {
    private AccountServer server;

    @Override
    protected void before() throws Exception {
        server = AccountServer.start();
    }

    @Override
    protected void after() {
        server.stop();
    }

    public AccountServer get() {
        return server;
    }
}
