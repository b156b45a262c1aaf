package com.xiaomi.mms.channel.common.network;

import java.util.Comparator;

import org.apache.http.NameValuePair;

/**
 * Comparator which sorts NameValuePair objects alphabetically by parameter name.
 *
 */
final class NameValuePairSortComparator implements Comparator<NameValuePair> {

    /**
     * Orders by name only; pairs with the same name compare equal whatever their values, and a
     * null name throws.
     */
    @Override
    public int compare(NameValuePair lhs, NameValuePair rhs) {
        int keysResult = lhs.getName().compareTo(rhs.getName());
        return keysResult;
    }
}
