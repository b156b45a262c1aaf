package mifx.miui.util;

/**
 * Makes the objects of an ObjectPool; prepare and reset run as one is handed out and given back.
 */
public abstract class ObjectFactory<T> {
    public abstract T create();

    public void prepare(T object) {
    }

    public void reset(T object) {
    }
}
