/*
 * Package-private class with only an empty no-argument constructor and no state.
 */
package com.xiaomi.mms.providers;

class EmptyStub {
    
    EmptyStub() {
        // empty
    }
}
