package com.xiaomi.smack.c;

import com.xiaomi.smack.s;

import java.io.Reader;
import java.io.Writer;

/**
 * Stand-in for the push SDK's connection debugger: it wraps the connection's streams (a) and
 * gives the listeners for received (nQ) and sent (nR) packets.
 */
public interface a_2 {
    Reader a(Reader reader);

    Writer a(Writer writer);

    Reader getReader();

    Writer getWriter();

    s nQ();

    s nR();
}
