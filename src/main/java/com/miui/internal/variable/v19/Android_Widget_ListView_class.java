/*
 * Adds nothing to its shared ListView variable parent class.
 */
package com.miui.internal.variable.v19;

public class Android_Widget_ListView_class extends com.miui.internal.variable.Android_Widget_ListView_class {
}
