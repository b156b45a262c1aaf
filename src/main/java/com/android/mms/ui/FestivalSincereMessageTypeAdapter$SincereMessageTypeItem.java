/*
 * One list row: its type id, shown name and row kind.
 */
package com.android.mms.ui;

public class FestivalSincereMessageTypeAdapter$SincereMessageTypeItem {

    public int typeId;

    public String typeName;

    public int itemType;
}
