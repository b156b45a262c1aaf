package com.miui.antispam.firewall.tecent.engine;

import tmsdk.common.module.aresengine.IEntityConverter;

/**
 * The entity converter handed to the filter engine; the SMS it judges come as its own records.
 */
final class SmsEntityConverter implements IEntityConverter {
}
