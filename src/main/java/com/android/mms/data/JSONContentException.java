package com.android.mms.data;

/**
 * A festival server answered, but its result was not "ok".
 */
public class JSONContentException extends Exception {
}
