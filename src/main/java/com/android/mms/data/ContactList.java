package com.android.mms.data;

import java.util.ArrayList;

/**
 * The contacts of a thread's recipients, or of a search.
 */
public class ContactList extends ArrayList<Contact> {
    /** The contacts of the recipient ids, separated by spaces, in that order. */
    public static ContactList getByIds(String spaceSeparatedIds) {
        ContactList list = new ContactList();
        for (String address : RecipientIdCache.getAddresses(spaceSeparatedIds)) {
            list.add(Contact.get(address));
        }
        return list;
    }
}
