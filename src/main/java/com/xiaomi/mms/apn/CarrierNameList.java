/*
 * Accumulates carrier display names in insertion order, keeping duplicates and nulls.
 */
package com.xiaomi.mms.apn;

import java.util.ArrayList;
import java.util.List;

public class CarrierNameList {

    private List<String> names = new ArrayList<String>();

    public void addName(String name) {
        names.add(name);
    }
}
