/*
 * Supplies the SDK's application configuration during init by returning the given map copied into
 * a new HashMap.
 */
package com.miui.antispam.firewall.tecent.engine;

import java.util.HashMap;
import java.util.Map;

import tmsdk.common.ITMSApplicaionConfig;

class TmsAppConfigProvider implements ITMSApplicaionConfig {
    final FilterService service;

    TmsAppConfigProvider(FilterService filterService) {
        this.service = filterService;
    }

    @Override
    public HashMap<String, String> config(Map<String, String> map) {
        // The HashMap copy constructor throws NullPointerException if the SDK passes a null map.
        return new HashMap<>(map);
    }
}
