package com.miui.internal.util;

/**
 * Disposes the native part of a ClassProxy when this holder is finalized.
 */
class ProxyHolder {
    final ClassProxy proxy;

    ProxyHolder(ClassProxy proxy) {
        this.proxy = proxy;
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            proxy.disposeNative();
        } finally {
            // The superclass finalizer still runs if disposeNative throws.
            super.finalize();
        }
    }
}
