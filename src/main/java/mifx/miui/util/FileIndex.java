/*
 * Plain holder grouping a count with block, entry and data arrays.
 */
package mifx.miui.util;

class FileIndex {
    public int count;
    public FileEntry[] blocks;
    public FrameEntry[] entries;
    public Object[][] data;
}
