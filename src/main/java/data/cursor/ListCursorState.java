/*
 * Holds the settings for one cursor-backed list section: whether to show it when empty and whether
 * it has a header.
 */
package data.cursor;

import android.database.Cursor;

public class ListCursorState {

    /**
     * The constructor does not set these: cursor starts null, and count and idColumnIndex start at
     * zero.
     */
    Cursor cursor;
    boolean showIfEmpty;
    boolean hasHeader;
    int count;
    int idColumnIndex;

    public ListCursorState(boolean showIfEmpty, boolean hasHeader) {
        this.showIfEmpty = showIfEmpty;
        this.hasHeader = hasHeader;
    }

    public boolean getShowIfEmpty() {
        return this.showIfEmpty;
    }

    public boolean getHasHeader() {
        return this.hasHeader;
    }

}
