package com.miui.yellowpage.model;

/**
 * A value with the label it is shown under, such as a city and its location id.
 */
public class LabeledValue {
    private final String mLabel;
    private final String mValue;

    public LabeledValue(String label, String value) {
        mLabel = label;
        mValue = value;
    }

    public String getValue() {
        return mValue;
    }
}
