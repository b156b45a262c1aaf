/*
 * Singly linked node carrying a value and its owning UniqueStack.
 */
package com.xiaomi.mms.providers;

class ListNode {
    public ListNode next;
    public Object value;

    final UniqueStack owner;

    ListNode(UniqueStack objectFactory) {
        owner = objectFactory;
    }
}
