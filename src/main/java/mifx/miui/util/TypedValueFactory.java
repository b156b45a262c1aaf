/*
 * Supplies new, empty TypedValue objects through ObjectFactory's create method.
 */
package mifx.miui.util;

import android.util.TypedValue;

final class TypedValueFactory extends ObjectFactory<TypedValue> {

    @Override
    public TypedValue create() {
        return new TypedValue();
    }
}
