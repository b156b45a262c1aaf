/*
 * Declares an empty class, which CallRecord keeps as a field.
 */
package com.miui.yellowpage.model2;

public class Region {
}
