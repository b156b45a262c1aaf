/*
 * HashMap whose put variants return the map itself so insertions can be chained; easyPutOpt skips
 * null values, leaving any existing mapping for that key unchanged.
 */
package mifx.miui.util;

import java.util.HashMap;

public class EasyMap<K, V> extends HashMap<K, V> {
    public EasyMap() {
        super();
    }

    public EasyMap(K key, V value) {
        super();
        put(key, value);
    }

    public EasyMap<K, V> easyPut(K key, V value) {
        put(key, value);
        return this;
    }

    /**
     * Puts the pair only when the value is not null.
     */
    public EasyMap<K, V> easyPutOpt(K key, V value) {
        if (value != null) {
            put(key, value);
        }
        return this;
    }
}
