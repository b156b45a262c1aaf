package com.android.mms.transaction;

import android.os.Bundle;

/**
 * One piece of MMS work for TransactionService: its type and the message it concerns, carried in
 * the service intent's extras.
 */
public class TransactionBundle {
    public static final int NOTIFICATION_TRANSACTION = 0;
    public static final int SEND_TRANSACTION = 2;
    private static final String TRANSACTION_TYPE = "type";
    private static final String URI = "uri";

    private final Bundle mBundle;

    public TransactionBundle(int transactionType, String uri) {
        mBundle = new Bundle();
        mBundle.putInt(TRANSACTION_TYPE, transactionType);
        mBundle.putString(URI, uri);
    }

    public TransactionBundle(Bundle bundle) {
        mBundle = bundle;
    }

    public static boolean holdsTransaction(Bundle extras) {
        return extras != null && extras.containsKey(TRANSACTION_TYPE);
    }

    public Bundle getBundle() {
        return mBundle;
    }

    public int getTransactionType() {
        return mBundle.getInt(TRANSACTION_TYPE);
    }

    public String getUri() {
        return mBundle.getString(URI);
    }
}
