package com.android.mms.transaction;

/**
 * Sends one stored outgoing message; true once it is handed to its transport.
 */
public interface MessageSender {
    boolean sendMessage();
}
