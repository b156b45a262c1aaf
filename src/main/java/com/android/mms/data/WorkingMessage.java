package com.android.mms.data;

/**
 * The message being composed. Only what the photo senders use stands here: they tell the
 * screen that composes it, through its listener, once their messages are stored and queued.
 */
public class WorkingMessage {

    public interface MessageStatusListener {
        void onMessageSent();
    }
}
