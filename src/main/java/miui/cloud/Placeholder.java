/*
 * Declares an empty package-private class with no fields or methods.
 */
package miui.cloud;

class Placeholder {
}
