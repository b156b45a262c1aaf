/*
 * Declares a package-private class that has no fields or methods.
 */
package com.xiaomi.mms.utils;

class EmptyPlaceholder {

}
