package com.miui.internal.util;

/**
 * Java side of the native class-proxy engine, libmiuiclassproxy, which SelteRixClassProxy loads:
 * buildProxy names the methods and constructors of the proxied class to hook, after which the
 * engine sends their calls to the subclass's handle methods, whose original natives run the
 * framework code.
 */
public abstract class ClassProxy<T> {
    public static boolean sHasLoaded;

    private final Class<?> mProxiedClass;
    private final ProxyHolder mHolder = new ProxyHolder(this);

    protected ClassProxy(Class<?> proxiedClass) {
        mProxiedClass = proxiedClass;
    }

    public abstract void buildProxy();

    /** Names every handle method, so that the engine keeps and finds them. */
    protected abstract void handle();

    protected void attachMethod(String name, String signature) {
        attachNative(mProxiedClass, name, signature);
    }

    protected void attachConstructor(String signature) {
        attachNative(mProxiedClass, "<init>", signature);
    }

    private native void attachNative(Class<?> proxiedClass, String name, String signature);

    native void disposeNative();
}
