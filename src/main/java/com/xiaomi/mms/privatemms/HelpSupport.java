package com.xiaomi.mms.privatemms;

/**
 * A settings screen that offers a help page in its menu.
 */
public interface HelpSupport {
}
