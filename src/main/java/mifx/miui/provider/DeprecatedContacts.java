/*
 * Deprecated final subclass that adds nothing to ContactsProviderBase and cannot itself be
 * extended.
 */
package mifx.miui.provider;

@Deprecated
public final class DeprecatedContacts extends ContactsProviderBase {
}
