/*
 * Supplies AccountStateHelper with a fixed content authority and, for any context and account, one
 * TypedName per entry of the static syncTypes list, each with a watermark of zero.
 */
package com.miui.mmslite.cloudservice.push;

import android.accounts.Account;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import mifx.miui.provider.AccountStateHelper;
import mifx.miui.provider.TypedName;

public class MicloudPushProviderImpl extends AccountStateHelper {

    /**
     * Sync types reported for every account; the static block fills it once per class load.
     */
    private static List<String> syncTypes = new ArrayList<String>();

    static {
        syncTypes.add("micloud.contact.sync");
        syncTypes.add("micloud.sms.sync");
        syncTypes.add("micloude.calllog.sync");
    }

    public MicloudPushProviderImpl() {
        super();
    }

    @Override
    protected String getAuthority() {
        return "com.selterix.cloudservice";
    }

    @Override
    protected List<TypedName> getTypedNames(Context context, Account account) {
        // The context and account are never consulted, so every call builds a new list of three
        // entries in the order the static block added them.
        List<TypedName> typedNameList = new ArrayList<TypedName>();
        for (String type : syncTypes) {
            long watermark = 0L;
            typedNameList.add(new TypedName(type, watermark, "p"));
        }
        return typedNameList;
    }
}
