/*
 * Orders name-value pairs by name alone with case-sensitive String.compareTo; a null name throws.
 */
package com.miui.yellowpage.service;

import java.util.Comparator;

import org.apache.http.NameValuePair;

final class NameValuePairComparator implements Comparator<NameValuePair> {
    @Override
    public int compare(NameValuePair lhs, NameValuePair rhs) {
        return lhs.getName().compareTo(rhs.getName());
    }
}
