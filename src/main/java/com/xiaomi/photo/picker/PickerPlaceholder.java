/*
 * Empty class with no fields or methods; it carries no behavior.
 */
package com.xiaomi.photo.picker;

public class PickerPlaceholder {
}
