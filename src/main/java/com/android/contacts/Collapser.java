package com.android.contacts;

import java.util.Iterator;
import java.util.List;

/**
 * Merges the entries of a list that stand for the same thing, keeping the first of each.
 */
public final class Collapser {

    public interface Collapsible<T> {
        boolean shouldCollapseWith(T other);

        void collapseWith(T other);
    }

    private Collapser() {
    }

    public static <T extends Collapsible<T>> void collapseList(List<T> list) {
        for (int i = 0; i < list.size(); i++) {
            T kept = list.get(i);
            Iterator<T> rest = list.listIterator(i + 1);
            while (rest.hasNext()) {
                T other = rest.next();
                if (kept.shouldCollapseWith(other)) {
                    kept.collapseWith(other);
                    rest.remove();
                }
            }
        }
    }
}
