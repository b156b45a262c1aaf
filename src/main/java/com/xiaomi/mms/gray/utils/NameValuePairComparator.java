/*
 * Orders NameValuePair entries by name alone using String.compareTo, so ordering is case-sensitive
 * and values are ignored.
 */
package com.xiaomi.mms.gray.utils;

import java.util.Comparator;

import org.apache.http.NameValuePair;

final class NameValuePairComparator implements Comparator<NameValuePair> {

    @Override
    public int compare(NameValuePair lhs, NameValuePair rhs) {
        return lhs.getName().compareTo(rhs.getName());
    }
}
