/*
 * Creates fresh Time objects for pooling, overriding only creation.
 */
package mifx.miui.util;

import android.text.format.Time;

final class TimeFactory extends ObjectFactory<Time> {

    @Override
    public Time create() {
        return new Time();
    }
}
