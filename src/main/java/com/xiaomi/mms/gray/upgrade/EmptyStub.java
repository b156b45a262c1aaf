/*
 * Declares no members and has no behaviour.
 */
package com.xiaomi.mms.gray.upgrade;

public class EmptyStub {
}
