/*
 * Declares an empty package-private class with no members and no behavior.
 */
package mifx.miui.msim.manager;

class EmptyHolder {

}
