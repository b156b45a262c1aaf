package com.android.mms.data;

/**
 * A festival server could not be read: no answer, or a status other than 200.
 */
public class HttpReadException extends Exception {
}
