/*
 * Creates an ObjectPool of the given size, filled by the given factory.
 */
package mifx.miui.util;

public class PoolFactory {

    public static <T> ObjectPool<T> createPool(ObjectFactory<T> factory, int poolSize) {
        return new ObjectPool<T>(factory, poolSize);
    }

}
