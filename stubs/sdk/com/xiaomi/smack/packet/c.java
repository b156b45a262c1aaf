package com.xiaomi.smack.packet;

import android.os.Bundle;

/**
 * Stand-in for the push SDK's message packet.
 */
public class c extends g {
    public c(Bundle bundle) {
        super(bundle);
    }

    @Override
    public String ev() {
        return toXml("message");
    }
}
