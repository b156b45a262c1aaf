package tmsdk.common.module.aresengine;

import android.util.SparseIntArray;

/**
 * Stand-in for the security SDK's filter options: the value of each option key (1, 2, 4 ... 128),
 * 0 for a key never set.
 */
public class FilterConfig {
    private final SparseIntArray mValues = new SparseIntArray();

    public void set(int key, int value) {
        mValues.put(key, value);
    }

    public int get(int key) {
        return mValues.get(key);
    }
}
