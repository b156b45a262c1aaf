/*
 * Final class with no declared members beyond the implicit constructor.
 */
package com.xiaomi.mms.providers;

public final class ProviderConstants {
}
