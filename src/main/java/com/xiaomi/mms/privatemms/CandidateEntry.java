/*
 * Mutable holder for two strings and two ints, with no behavior.
 */
package com.xiaomi.mms.privatemms;

class CandidateEntry {
    String key;
    String searchKey;
    int count;
    int index;
}
