package mifx.miui.provider;

/**
 * Base of the holders of the contacts provider's contract.
 */
public class ContactsProviderBase {
}
