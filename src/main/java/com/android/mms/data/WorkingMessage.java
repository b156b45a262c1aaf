package com.android.mms.data;

/**
 * The message being composed: the time it is to be sent at, 0 for at once. The photo senders
 * tell the screen that composes it, through its listener, once their messages are stored and
 * queued.
 */
public class WorkingMessage {
    private long mTimeToSend;

    public interface MessageStatusListener {
        void onMessageSent();
    }

    public long getTimeToSend() {
        return mTimeToSend;
    }

    public void setTimeToSend(long timeToSend) {
        mTimeToSend = timeToSend;
    }
}
