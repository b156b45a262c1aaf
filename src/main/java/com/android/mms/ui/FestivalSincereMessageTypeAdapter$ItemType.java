/*
 * Marks adapter rows as group headers or selectable type rows.
 */
package com.android.mms.ui;

public class FestivalSincereMessageTypeAdapter$ItemType {

    public static final int HEAD = 0;

    public static final int TYPE = 1;

}
