/*
 * Lays out two equal-length strings as two vertical columns, one character of each per line. The
 * columns are separated by full-width spaces, with an optional title line on top.
 */
package com.xiaomi.mms.utils.festival;

import android.text.TextUtils;

public class TextLayoutUtils {
    public static String leftPad = "";
    public static String middleSpacing = "";
    public static String rightPad = "";

    static {
        for (int i = 0; i < 4; i++) {
            // Four U+3000 full-width spaces.
            middleSpacing += "\u3000";
        }
    }

    /**
     * Returns null unless both strings are non-empty and of equal length. With no title, "ab" and
     * "cd" give two lines, a then c and b then d, with four spaces between each pair.
     */
    public static String formatPairedLines(String left, String right, String title) {
        StringBuilder lines = new StringBuilder();
        if (!(TextUtils.isEmpty(left) || TextUtils.isEmpty(right) || left.length() != right.length())) {
            String realSpacing = middleSpacing;
            if (!TextUtils.isEmpty(title)) {
                lines.append(leftPad).append("\u3000").append(title).append(rightPad).append('\n');
                // Each title character beyond four widens the gap by one, so a six-character title
                // gives six spaces.
                if (title.length() > 4) {
                    for (int i = 4; i < title.length(); i++) {
                        realSpacing = realSpacing + "\u3000";
                    }
                }
            }
            for (int i2 = 0; i2 < left.length(); i2++) {
                if (i2 > 0) {
                    lines.append('\n');
                }
                lines.append(leftPad).append(left.charAt(i2)).append(realSpacing).append(right.charAt(i2)).append(rightPad);
            }
            return lines.toString();
        }
        return null;
    }
}
