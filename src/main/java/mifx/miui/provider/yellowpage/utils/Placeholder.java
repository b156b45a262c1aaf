/*
 * Declares an empty package-private class with no fields or methods.
 */
package mifx.miui.provider.yellowpage.utils;

class Placeholder {
}
