package com.xiaomi.smack.packet;

import android.os.Bundle;

/**
 * Stand-in for the push SDK's IQ packet: a request ("get" unless set otherwise) or its reply.
 */
public class a_2 extends g {
    public a_2() {
        type = "get";
    }

    public a_2(Bundle bundle) {
        super(bundle);
    }

    /**
     * The reply to an IQ: same id and channel, sender and receiver swapped.
     */
    public static a_2 a(a_2 request) {
        a_2 reply = new a_2();
        reply.a(d.RESULT);
        reply.id = request.id;
        reply.chid = request.chid;
        reply.from = request.to;
        reply.to = request.from;
        return reply;
    }

    public void a(d type) {
        this.type = type.toString();
    }

    @Override
    public String ev() {
        return toXml("iq");
    }
}
