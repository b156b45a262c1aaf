package com.xiaomi.mms.privatemms;

/**
 * The settings counted as used most often.
 */
public class FrequentlySet {
    /** One header of the list. */
    public static class HeaderItem {
    }
}
