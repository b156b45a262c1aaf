/*
 * Empty class with no members; SmsBlockLogFragment keeps a field of this type set to null.
 */
package com.miui.antispam.firewall;

class LogPlaceholder {
}
