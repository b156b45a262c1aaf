/*
 * Keeps a stack in which each value appears at most once: pushing a value that is already present
 * moves it to the top instead of adding a copy. The order lives in a singly linked list under a
 * sentinel head. The map points each value at its predecessor node, so a push can unlink an
 * existing entry without a scan. Every relink must repoint the map entries of the nodes whose
 * predecessor changed.
 */
package com.xiaomi.mms.providers;

import java.util.HashMap;

public class UniqueStack<V> {
    // maps each value to the node that precedes its own node
    private HashMap nodeByValue;
    private ListNode head;

    public UniqueStack() {
        this.nodeByValue = new HashMap();
        this.head = new ListNode(this);
    }

    public void push(V value) {
        ListNode n = (ListNode) this.nodeByValue.get(value);
        ListNode next;
        if (n != null) {
            // Unlinks the existing node by joining its predecessor n to the node after it. That
            // following node now has n as predecessor, so its map entry is rewritten.
            next = n.next;
            ListNode nextNext = next.next;
            n.next = nextNext;
            if (nextNext != null) {
                this.nodeByValue.put(nextNext.value, n);
            }
        } else {
            next = new ListNode(this);
            next.value = value;
        }
        // Example with stack A,B,C (A on top), pushing C: C is unlinked from B, then C.next
        // becomes A and head.next becomes C. The map gets C->head and A->C, leaving C,A,B.
        next.next = this.head.next;
        ListNode nextNext = next.next;
        this.head.next = next;
        this.nodeByValue.put(value, this.head);
        if (nextNext != null) {
            this.nodeByValue.put(nextNext.value, next);
        }
    }

    public V pop() {
        ListNode top = this.head.next;
        if (top == null) {
            // An empty stack answers null.
            return null;
        } else {
            ListNode next = top.next;
            this.head.next = next;
            this.nodeByValue.remove(top.value);
            if (next != null) {
                this.nodeByValue.put(next.value, this.head);
            }

            return (V) top.value;
        }
    }
}
