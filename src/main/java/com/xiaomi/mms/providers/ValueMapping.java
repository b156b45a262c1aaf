/*
 * Rewrites ContentValues in place: when a source column holds an allowed integer, a target column
 * is set to a fixed value. Mappings are applied in array order, so later ones can overwrite
 * earlier targets.
 */
package com.xiaomi.mms.providers;

import android.content.ContentValues;

public class ValueMapping {
    private String targetColumn;
    private String sourceColumn;
    private int mappedValue;

    /**
     * Null accepts any integer, and an empty array accepts none.
     */
    private int[] allowedValues;

    public ValueMapping(String targetColumn, int mappedValue, String sourceColumn, int[] allowedValues) {
        super();
        this.targetColumn = targetColumn;
        this.sourceColumn = sourceColumn;
        this.mappedValue = mappedValue;
        this.allowedValues = allowedValues;
    }

    /**
     * Source and target are one column here, so a matching value is replaced in place.
     */
    public ValueMapping(String targetColumn, int mappedValue, int[] allowedValues) {
        super();
        this.targetColumn = targetColumn;
        this.sourceColumn = targetColumn;
        this.mappedValue = mappedValue;
        this.allowedValues = allowedValues;
    }

    private boolean isAllowedValue(int value) {
        if (allowedValues == null)
            return true;
        for (int allow : allowedValues) {
            if (allow == value)
                return true;
        }
        return false;
    }

    public static void applyMappings(ValueMapping[] mappings, ContentValues values) {
        for (ValueMapping mapping : mappings) {
            if (values.containsKey(mapping.sourceColumn)) {
               Integer intValue =  values.getAsInteger(mapping.sourceColumn);
               // Null values, or values that ContentValues cannot read as an integer, are skipped.
               // For example, with allowed {1,2} and mapped 0, a source of 2 sets the target to 0,
               // while 3 leaves it untouched.
               if (intValue != null && mapping.isAllowedValue(intValue)) {
                   values.put(mapping.targetColumn, mapping.mappedValue);
               }
            }
        }
    }


}
