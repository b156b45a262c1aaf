/*
 * Empty class with no members of its own; only its type name is available.
 */
package mifx.miui.provider;

public class ProviderBaseContract {
}
