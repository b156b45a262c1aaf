/*
 * Declares a final class with no members or behavior.
 */
package com.miui.mmslite;

public final class EmptyMarker
{
}
