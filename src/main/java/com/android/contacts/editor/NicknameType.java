package com.android.contacts.editor;

/**
 * How the nickname editor fills each row: keep what the user has, derive one, or append a chosen
 * title to the family name.
 */
public enum NicknameType {
    Restore,
    Auto,
    Custom
}
