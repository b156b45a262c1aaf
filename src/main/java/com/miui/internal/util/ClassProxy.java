package com.miui.internal.util;

/**
 * Java side of the class-proxy engine: buildProxy names the methods and constructors of the
 * proxied class to hook, after which the engine sends their calls to the subclass's handle
 * methods, whose original natives run the framework code.
 *
 * Stand-in: the engine is the native library libmiuiclassproxy, which can't be had. Attaching
 * hooks nothing here, so the framework classes run unhooked.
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
        attach(mProxiedClass, name, signature);
    }

    protected void attachConstructor(String signature) {
        attach(mProxiedClass, "<init>", signature);
    }

    /** The engine would redirect the member here; without it nothing changes. */
    private void attach(Class<?> proxiedClass, String name, String signature) {
    }

    /** The engine would free what it holds for this proxy here. */
    void disposeNative() {
    }
}
