/*
 * A plain mutable holder of two int counters and a set of ids, with no behavior of its own.
 */
package com.xiaomi.mms.feature.conclusion;

import java.util.Set;

class CountState {
    public int total;
    public int op;
    Set<Long> uniqueIds;
}
