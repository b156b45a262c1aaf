package com.xiaomi.smack.packet;

/**
 * Stand-in for the push SDK's IQ types: afb is "set"; a reply is a "result".
 */
public class d {
    public static final d afb = new d("set");
    static final d RESULT = new d("result");

    private final String name;

    private d(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
