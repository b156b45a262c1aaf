/*
 * Empty class with no fields, constructors or methods of its own.
 */
package mifx.miui.util3;

public class Placeholder {
}
