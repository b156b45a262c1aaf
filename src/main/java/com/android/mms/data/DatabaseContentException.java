package com.android.mms.data;

/**
 * The festival database gave no cursor for a query.
 */
public class DatabaseContentException extends Exception {
}
