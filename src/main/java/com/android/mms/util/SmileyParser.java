/*
 * Holds a fixed table of smiley and symbol strings grouped into categories, and exposes it through
 * read-only static lookups by category number and by position within a category. Callers first ask
 * for CATEGORY_COUNT, then call getSmileyCount for each category to learn its size, then fetch
 * each entry with getSmileyString. All state is the one static table, built when the class loads
 * and never changed afterwards. Two public marker character constants sit beside the table for
 * code that scans message text.
 */
package com.android.mms.util;

/**
 * Every member is static, so callers use the class name directly; an instance would carry no state
 * of its own.
 */
public class SmileyParser {
    /**
     * Outer index is the category and inner index is the position within it; rows differ in
     * length, so no fixed width may be assumed. Entries may span more than one char, since several
     * are written as two escaped UTF-16 units, so callers should treat each as a whole string
     * rather than a single character. Only single elements are handed out and never a row, so
     * outside code cannot change the table.
     */
    private final static String[][] SMILEYS = {
    	{	"\ud83d\ude04","\ud83d\ude0a","\ud83d\ude03","\ud83d\ude09","\ud83d\ude0d","\ud83d\ude18",
    		"\ud83d\ude1a","\ud83d\ude33","\ud83d\ude01","\ud83d\ude1c","\ud83d\ude1d","\ud83d\ude12",
    		"\ud83d\ude0f","\ud83d\ude13","\ud83d\ude14","\ud83d\ude1e","\ud83d\ude16","\ud83d\ude25",
    		"\ud83d\ude30","\ud83d\ude28","\ud83d\ude23","\ud83d\ude22","\ud83d\ude2d","\ud83d\ude02",
    		"\ud83d\ude32","\ud83d\ude31","\ud83d\ude20","\ud83d\ude21","\ud83d\ude2a","\ud83d\ude37",
    		"\ud83d\udc7f","\ud83d\udc7d", "\ue022","\ud83d\udc94","\ud83d\udc93","\ud83d\udc98",
    		"\u2728","\u2b50","\ud83d\udca2","\u2753","\u2757",
    								  "\ud83d\udca4","\ud83d\udca8",
    		"\ud83d\udca6","\ud83c\udfb6","\ud83c\udfb5","\ud83d\udd25","\ud83d\udca9","\ud83d\udc4d",
    		"\ud83d\udc4e","\ud83d\udc4c","\ud83d\udc4a","\u270a","\ue011","\ud83d\udc4b",
    		"\ud83d\ude4b","\ud83d\udc50","\ud83d\udc46","\ud83d\udc47","\ud83d\udc49",
    		"\ud83d\udc48","\ud83d\ude4c","\ud83d\ude4f","\u261d","\ud83d\udc4f",
    		"\ud83d\udcaa","\ud83d\udc6b","\ud83d\udc83","\ud83d\ude46",  "\ud83d\ude45",
    		"\ud83d\udc81","\ud83d\udc86","\ud83d\udc87","\ud83d\udc85","\ud83d\udc91",
    		"\ud83d\udc8f","\ud83d\udc8b","\ud83d\ude47","\ud83d\udc80","\ud83d\udc7c",
    		"\ud83d\udc78","\ud83d\udc75","\ud83d\udc74"
        },
        {
        		"\u2600","\u2614","\u2601","\u26c4","\ud83c\udf19",
                "\u26a1","\ud83c\udf00","\ud83c\udf0a","\ud83d\udc31",
                "\ud83d\udc29","\ud83d\udc2d","\ud83d\udc39","\ud83d\udc30",
                "\ud83d\udc3a","\ud83d\udc38","\ud83d\udc2f","\ud83d\udc28",
                "\ud83d\udc3b","\ud83d\udc37","\ud83d\udc2e","\ud83d\udc17",
                "\ud83d\udc35","\ud83d\udc12","\ud83d\udc34","\ud83d\udc0e",
                "\ud83d\udc2b","\ud83d\udc11","\ud83d\udc18","\ud83d\udc0d",
                "\ud83d\udc26","\ud83d\udc25","\ud83d\udc14","\ud83d\udc27",
                "\ud83d\udc1b","\ud83d\udc19","\ud83d\udc20","\ud83c\udfa3",
                "\ud83d\udc33","\ud83d\udc2c","\ud83d\udc90","\ud83c\udf38",
                "\ud83c\udf37","\ud83c\udf40","\ud83c\udf39","\ud83c\udf3b",
                "\ud83c\udf3a","\ud83c\udf41","\ud83c\udf43","\ud83c\udf42",
                "\ud83c\udf34","\ud83c\udf35","\ud83c\udf3e","\ud83d\udc1a"
        },
        {
        		"\ud83c\udf86","\ud83c\udf87",
                "\ud83c\udf83","\ud83d\udc7b",
                "\ud83c\udf85","\ud83c\udf84","\ud83d\udce6","\ud83c\udf89",
                "\ud83c\udf88","\ud83d\udcbf","\ud83d\udcf7","\ud83c\udfa5","\ud83d\udcbb",
                "\ud83d\udcfa","\ud83d\udce0","\ue009","\ud83d\udce2",
                "\ud83d\udcfb","\ud83d\udd11","\ue313","\ud83d\udca1","\ud83d\udcee",
                "\ue13f","\ud83d\udebd","\ud83d\udcb0","\ud83d\udeac","\ud83d\udca3",
                "\ud83d\udd2b","\ud83d\udc8a","\ud83d\udc89","\ud83c\udfc8",
                "\ud83c\udfc0","\u26bd","\u26be", "\ud83c\udfbe","\u26f3",
                "\ud83c\udfb1","\ud83c\udfca","\ud83c\udfbf","\ud83c\udfaf",
                "\ue20e","\ue20c","\ue20f","\ue20d","\ud83c\udc04","\ud83c\udfac","\ue301","\ud83d\udcd3","\ud83c\udfa8",
                "\ud83c\udfa4","\ud83c\udfa7","\ud83c\udfba",
                "\ud83c\udfb7","\ud83c\udfb8",
                "\ud83c\udfc6","\ud83d\udc5e",
                "\ud83d\udc61","\ud83d\udc60","\ud83d\udc62","\ud83d\udc55",
                "\ud83d\udc54","\ud83d\udc57","\ud83d\udc58","\ud83d\udc59",
                "\ud83c\udf80","\ud83c\udfa9","\ud83d\udc51","\ud83c\udf02",
                "\ud83d\udcbc","\ud83d\udc5c","\ud83d\udc84","\ud83d\udc8d",
                "\ud83d\udc8e","\u2615","\ud83c\udf75","\ud83c\udf7a",
                "\ud83c\udf7b","\ud83c\udf77","\ud83c\udfee","\ud83c\udf74",
                "\ud83c\udf54","\ud83c\udf5f","\ud83c\udf5d","\ud83c\udf5b",
                "\ud83c\udf71","\ud83c\udf59","\ud83c\udf5a","\ud83c\udf5c",
                "\ud83c\udf5e","\ud83c\udf73","\ud83c\udf62","\ud83c\udf61",
                "\ud83c\udf66","\ud83c\udf67","\ud83c\udf82","\ud83c\udf70",
                "\ud83c\udf4e","\ud83c\udf4a","\ud83c\udf49","\ud83c\udf53",
                "\ud83c\udf46","\ud83c\udf45",
                "\u2693","\ud83c\udfa2","\ud83d\udea4","\u26f5",
                "\ue01d","\ud83d\ude80","\ud83d\udeb2","\ud83d\ude97","\ud83d\ude95",
                "\ud83d\ude8c","\ud83d\ude93","\ud83d\ude92","\ud83d\ude91","\ud83d\ude9a",
                "\ud83d\ude83","\ud83d\ude89","\ud83d\ude85",
                "\ud83d\udeb6","\u26fd","\ud83d\udea5","\u26a0","\u26d4",
                "\ud83c\udfe7","\ud83c\udde8","\ud83c\uddfa","\ud83c\uddeb",
                "\ud83c\uddef","\ud83c\uddf0","\ud83c\uddf7","\ud83c\udde9",
                "\ud83c\uddee","\ud83c\uddec","\ud83c\uddea"
        },
        {
        		":)",":P",":D",":(",":'(",":O",":-X","B-)","-_-",">_<","^_^","T_T","@_@","*_*","\u2299_\u2299",
        		"o(\u2229_\u2229)o","\u256f\ufe3f\u2570","\u2570_\u256f","(-.-)zZ","\u256e(\u256f\u03b5\u2570)\u256d",
        		"\u2299\u2299?","(\u00b0o\u00b0)","-_-#","^_^)Y","::>_<::","(\u256f3\u2570)","@>>--"
        },
        {
           "\u2606","\u2605","\u25cb","\u25cf","\u203b",
           "\u2660","\u2663","\u2764","\u25c6","\u25c7",
           "\u25b3","\u25b2","\u25bd","\u25bc","\u00a7",
           "\u25a1","\u25a0","\u2640","\u2642","\u2668",
           "\uffe5","\uffe1",
           					"\u00ae","\u00a9","\u2122",
           "\u2192","\u2190","\u2191","\u2193","\u221e",
           "\u2669","\u266a","\u266d","\u56cd","\u260e",
           "\u260f","\u261c","\u261e"
        }
    };

    // Special marker characters
    public static final char BLESSINGMESSAGE_CHAR = 0xFFF0;
    /**
     * Declared as a char rather than an int so it compares directly with characters taken from a
     * string; 0xFFFF is the largest value a Java char can hold.
     */
    public static final char NICKNAME_CHAR = 0xFFFF;

    /**
     * Taken from the table at class load, so it follows the table if a category row is added or
     * removed; here it is 5. The table must stay declared above this line, because Java rejects a
     * static initializer that reads a later static field by its simple name.
     */
    public static final int CATEGORY_COUNT = SMILEYS.length;

    /**
     * Returns the length of one row. Category must be from 0 to CATEGORY_COUNT - 1; any other
     * value throws ArrayIndexOutOfBoundsException, because nothing is checked first.
     */
    public static int getSmileyCount(int category) {
        // Each row is sized separately, so a count from one category cannot be reused as the bound
        // for another.
        return SMILEYS[category].length;
    }

    /**
     * Index must be below getSmileyCount(category). Both indexes go straight into the arrays, so a
     * bad value throws ArrayIndexOutOfBoundsException rather than returning null.
     */
    public static String getSmileyString(int category, int index) {
        // Example: category 3, index 0 yields ":)", the first entry of the fourth row. The same
        // String object is returned on every call.
        return SMILEYS[category][index];
    }


}
