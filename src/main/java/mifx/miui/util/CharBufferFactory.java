/*
 * Creates 64-character CharBuffers for pooling, and clears their position and limit when they are
 * returned.
 */
package mifx.miui.util;

import java.nio.CharBuffer;

final class CharBufferFactory extends ObjectFactory<CharBuffer> {

    @Override
    public CharBuffer create() {
        return CharBuffer.allocate(64);
    }

    @Override
    public void reset(CharBuffer o) {
        o.clear();
    }
}
