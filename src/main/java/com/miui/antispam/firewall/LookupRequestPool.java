/*
 * Pool of ItemHolder lookup requests for a FirewallSession. reset clears every field, so a
 * recycled holder carries no views or results from its previous row.
 */
package com.miui.antispam.firewall;

import mifx.miui.util.ObjectFactory;

class LookupRequestPool extends ObjectFactory<ItemHolder> {
    final FirewallSession host;

    LookupRequestPool(FirewallSession session) {
        host = session;
    }

    @Override
    public ItemHolder create() {
        return new ItemHolder();
    }

    @Override
    public void reset(ItemHolder obj) {
        obj.nameView = null;
        obj.mNumberView = null;
        obj.number = null;
        obj.name = null;
        obj.tag = null;
    }
}
