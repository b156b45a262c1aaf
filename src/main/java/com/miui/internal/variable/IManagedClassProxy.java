package com.miui.internal.variable;

/**
 * A class proxy that ClassProxyManager builds: buildProxy attaches its handlers to the class.
 */
public interface IManagedClassProxy {
    void buildProxy();
}
