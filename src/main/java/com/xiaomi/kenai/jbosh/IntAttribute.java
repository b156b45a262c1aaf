/*
 * Base for attributes whose value is an integer parsed from a string; a subclass calls this
 * constructor and then checkMinimum to enforce its lower bound.
 */
package com.xiaomi.kenai.jbosh;

abstract class IntAttribute extends Attribute<Integer> {
    protected IntAttribute(String value) throws BOSHException {
        super(parseInt(value));
    }

    /**
     * Wraps NumberFormatException, thrown for input such as "abc", an empty string or a number
     * beyond int range, in BOSHException so callers deal with one checked exception type.
     */
    private static int parseInt(String value) throws BOSHException {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException nfx) {
            throw new BOSHException(
                    "Could not parse an integer from the value provided: "
                    + value, nfx);
        }
    }

    /**
     * The bound is inclusive: with min 0, a value of 0 passes and -1 throws.
     */
    protected final void checkMinimum(final int min) throws BOSHException {
        int val = getValue().intValue();
        if (val < min) {
            throw new BOSHException(
                "Illegal attribute value '" + val +
                        "' provided.  Must be >= " + min);
        }
    }

    public int intValue() {
        return getValue().intValue();
    }
}
