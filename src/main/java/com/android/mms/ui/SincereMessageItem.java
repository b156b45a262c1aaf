package com.android.mms.ui;

/**
 * One row of the sincere message table. type lists the message's type ids, each between '|'
 * characters; pTime is when its popularity was stored, in seconds.
 */
public class SincereMessageItem {
    private int mId;
    private int mMessageId;
    private String mType;
    private String mBody;
    private String mTag;
    private String mName;
    private int mPopularity;
    private int mPTime;

    public void setId(int id) {
        mId = id;
    }

    public int getMessageId() {
        return mMessageId;
    }

    public void setMessageId(int messageId) {
        mMessageId = messageId;
    }

    public void setType(String type) {
        mType = type;
    }

    public String getBody() {
        return mBody;
    }

    public void setBody(String body) {
        mBody = body;
    }

    public void setTag(String tag) {
        mTag = tag;
    }

    public void setName(String name) {
        mName = name;
    }

    public int getPopularity() {
        return mPopularity;
    }

    public void setPopularity(int popularity) {
        mPopularity = popularity;
    }

    public int getPTime() {
        return mPTime;
    }

    public void setPTime(int pTime) {
        mPTime = pTime;
    }
}
