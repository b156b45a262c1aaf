package com.xiaomi.mms.transaction;

import org.junit.rules.ExternalResource;

import stub.server.CloudServer;
import stub.server.MxServer;

/**
 * Starts a CloudServer with the MX (Mi-talk) server on it before each test and stops it after.
 */
public class MxServerRule extends ExternalResource {
    private CloudServer cloud;
    private MxServer mx;

    @Override
    protected void before() throws Exception {
        cloud = CloudServer.start();
        mx = new MxServer(cloud);
    }

    @Override
    protected void after() {
        cloud.stop();
    }

    public MxServer get() {
        return mx;
    }
}
