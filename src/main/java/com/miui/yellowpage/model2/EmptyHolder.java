/*
 * Declares an empty class with no fields or methods.
 */
package com.miui.yellowpage.model2;

public class EmptyHolder {
}
