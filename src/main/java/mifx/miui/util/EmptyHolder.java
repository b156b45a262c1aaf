/*
 * Declares an empty package-private class with no fields or methods.
 */
package mifx.miui.util;

class EmptyHolder {

}
