/*
 * Orders map entries by integer value in descending order: a larger value sorts first, and equal
 * values compare as 0. Values are parsed from their string form.
 */
package com.xiaomi.mms.utils.finance;

import java.util.Comparator;
import java.util.Map;

final class EntryValueComparator implements Comparator<Map.Entry<String, Integer>> {
    EntryValueComparator() {
    }

    @Override
    public int compare(Map.Entry<String, Integer> lhs, Map.Entry<String, Integer> rhs) {
        if (Integer.parseInt(lhs.getValue().toString()) < Integer.parseInt(rhs.getValue().toString())) {
            return 1;
        } else if (Integer.parseInt(lhs.getValue().toString()) == Integer.parseInt(rhs.getValue().toString())) {
            return 0;
        } else {
            return -1;
        }
    }
}
