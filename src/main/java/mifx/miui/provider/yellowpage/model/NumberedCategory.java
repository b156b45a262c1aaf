/*
 * Category that also carries a phone number, sort order and pinned flag; name parsing and the
 * built-in rule come from Category.
 */
package mifx.miui.provider.yellowpage.model;

public class NumberedCategory extends Category {
    private String mNumber;
    private int sortOrder;
    private boolean pinned;

    public NumberedCategory(int id, String rawNames, int type, String number, int sortOrder, boolean pinned) {
        super(id, rawNames, type);
        this.mNumber = number;
        this.sortOrder = sortOrder;
        this.pinned = pinned;
    }

    public boolean isPinned() {
        return pinned;
    }
}
