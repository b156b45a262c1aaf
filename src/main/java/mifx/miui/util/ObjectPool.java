/*
 * Keeps up to size released objects in a stack array for reuse. obtain() pops one or creates one
 * through the factory, then prepares it. release() resets an object before pushing it back.
 */
package mifx.miui.util;

import java.lang.reflect.Array;

/**
 * Generic object pool for storing and reusing objects.
 */
public class ObjectPool <T> {
    private T[] pool;
    private ObjectFactory<T> factory;

    private int mIndex;

    /**
     * A simple pooling allocator. Calling {@link #obtain()} will get an
     * instance of the object. To return the object to the pool, call
     * {@link #release(Object)}
     * 
     * @param factory creates, prepares and resets the pooled instances
     * @param size number of instance to keep at most
     */
    @SuppressWarnings("unchecked")
    public ObjectPool(ObjectFactory<T> factory, int size) {
        this.factory = factory;
        this.pool = (T[]) Array.newInstance(Object.class, size);
        // -1 means the pool is empty; otherwise mIndex points at the top stored object.
        mIndex = -1;
    }

    /**
     * Get an object instance from the pool. <br/>
     */
    public T obtain() {
        T t = null;
        synchronized (this) {
            if (mIndex >= 0) {
                t = pool[mIndex];
                pool[mIndex--] = null;
            }
        }
        // Creation and preparation run outside the lock.
        if (t == null) {
            t = factory.create();
        }
        factory.prepare(t);
        return t;
    }

    /**
     * Release an object. <br/>
     */
    public void release(T o) {
        factory.reset(o);
        synchronized (this) {
            // When the pool is full, the object is dropped after being reset.
            if (mIndex + 1 < pool.length) {
                pool[++mIndex] = o;
            }
        }
    }
}
