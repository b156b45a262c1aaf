/*
 * Holds fixed int arrays of attribute resource ids, built once when the class loads and exposed as
 * public static fields. Each array lists its ids in ascending numeric order. When one is passed as
 * the attrs argument of Context.obtainStyledAttributes, index i of the resulting TypedArray reads
 * the attribute at entry i. Callers index by an entry's position, not its value.
 */
package com.miui.mmslite;

/**
 * Styleable attribute id arrays.
 */
public final class StyleableAttrs
{

    /**
     * Three consecutive ids, giving TypedArray indexes 0 to 2. styleableAttrs02 holds the three
     * ids just below these, and styleableAttrs30 the two just above.
     */
    public static final int[] styleableAttrs01 = new int[] {
            0x7f01013b, 
            0x7f01013c, 
            0x7f01013d

    };
    
    public static final int[] styleableAttrs02 = new int[] {
            0x7f010138, 
            0x7f010139, 
            0x7f01013a

    };
    
    /**
     * Ten consecutive ids, indexes 0 to 9. Inserting an id anywhere but the end shifts the index
     * of every later attribute.
     */
    public static final int[] styleableAttrs03 = new int[] {
            0x7f010088, 
            0x7f010089, 
            0x7f01008a, 
            0x7f01008b, 
            0x7f01008c, 
            0x7f01008d, 
            0x7f01008e, 
            0x7f01008f, 
            0x7f010090, 
            0x7f010091

    };
    
    /**
     * Two consecutive ids, indexes 0 and 1, lying between styleableAttrs18's pair and
     * styleableAttrs21's run.
     */
    public static final int[] styleableAttrs04 = new int[] {
            0x7f010032, 
            0x7f010033

    };
    
    public static final int[] styleableAttrs05 = new int[] {
            0x7f010069, 
            0x7f01006a, 
            0x7f01006b, 
            0x7f01006c, 
            0x7f01006d

    };
    
    /**
     * Eight consecutive ids, indexes 0 to 7, starting right after styleableAttrs41's single id.
     */
    public static final int[] styleableAttrs06 = new int[] {
            0x7f010001, 
            0x7f010002, 
            0x7f010003, 
            0x7f010004, 
            0x7f010005, 
            0x7f010006, 
            0x7f010007, 
            0x7f010008

    };
    
    /**
     * Four consecutive ids, indexes 0 to 3, followed in numeric order by styleableAttrs27's pair.
     */
    public static final int[] styleableAttrs07 = new int[] {
            0x7f010140, 
            0x7f010141, 
            0x7f010142, 
            0x7f010143

    };
    
    /**
     * A single id, so only index 0 is valid. styleableAttrs15 leaves this id out of its otherwise
     * unbroken run.
     */
    public static final int[] styleableAttrs08 = new int[] {
            0x7f01001b

    };
    
    /**
     * Three consecutive ids, indexes 0 to 2, directly after styleableAttrs32's pair.
     */
    public static final int[] styleableAttrs09 = new int[] {
            0x7f010049, 
            0x7f01004a, 
            0x7f01004b

    };
    
    /**
     * Twenty-nine consecutive ids, indexes 0 to 28. They run from the id after styleableAttrs09's
     * last one up to the one before styleableAttrs05's first.
     */
    public static final int[] styleableAttrs10 = new int[] {
            0x7f01004c, 
            0x7f01004d, 
            0x7f01004e, 
            0x7f01004f, 
            0x7f010050, 
            0x7f010051, 
            0x7f010052, 
            0x7f010053, 
            0x7f010054, 
            0x7f010055, 
            0x7f010056, 
            0x7f010057, 
            0x7f010058, 
            0x7f010059, 
            0x7f01005a, 
            0x7f01005b, 
            0x7f01005c, 
            0x7f01005d, 
            0x7f01005e, 
            0x7f01005f, 
            0x7f010060, 
            0x7f010061, 
            0x7f010062, 
            0x7f010063, 
            0x7f010064, 
            0x7f010065, 
            0x7f010066, 
            0x7f010067, 
            0x7f010068

    };
    
    public static final int[] styleableAttrs11 = new int[] {
            0x7f010149

    };
    
    /**
     * Holds no ids, so a TypedArray obtained with it has length zero and no index addresses an
     * attribute.
     */
    public static final int[] styleableAttrs12 = new int[] {

    };
    
    
    /**
     * Eight consecutive ids, indexes 0 to 7. The single id in styleableAttrs42 is the one just
     * below the first.
     */
    public static final int[] DrawableStates = new int[] {
            0x7f010157, 
            0x7f010158, 
            0x7f010159, 
            0x7f01015a, 
            0x7f01015b, 
            0x7f01015c, 
            0x7f01015d, 
            0x7f01015e

    };
    
    public static final int[] styleableAttrs13 = new int[] {
            0x7f010039, 
            0x7f01003a

    };
    
    public static final int[] styleableAttrs14 = new int[] {
            0x7f010029

    };
    
    /**
     * Nineteen ids: eighteen consecutive ones at indexes 0 to 17, then at index 18 the id two
     * above the last. This skips the id held by styleableAttrs08.
     */
    public static final int[] styleableAttrs15 = new int[] {
            0x7f010009, 
            0x7f01000a, 
            0x7f01000b, 
            0x7f01000c, 
            0x7f01000d, 
            0x7f01000e, 
            0x7f01000f, 
            0x7f010010, 
            0x7f010011, 
            0x7f010012, 
            0x7f010013, 
            0x7f010014, 
            0x7f010015, 
            0x7f010016, 
            0x7f010017, 
            0x7f010018, 
            0x7f010019, 
            0x7f01001a, 
            0x7f01001c

    };
    
    public static final int[] styleableAttrs16 = new int[] {
            0x7f010072

    };
    
    public static final int[] styleableAttrs17 = new int[] {
            0x7f0100a9

    };
    
    public static final int[] styleableAttrs18 = new int[] {
            0x7f010030, 
            0x7f010031

    };
    
    public static final int[] styleableAttrs19 = new int[] {
            0x7f010086, 
            0x7f010087

    };
    
    /**
     * Twelve consecutive ids, indexes 0 to 11, directly after styleableAttrs13's pair and before
     * styleableAttrs32's pair.
     */
    public static final int[] styleableAttrs20 = new int[] {
            0x7f01003b, 
            0x7f01003c, 
            0x7f01003d, 
            0x7f01003e, 
            0x7f01003f, 
            0x7f010040, 
            0x7f010041, 
            0x7f010042, 
            0x7f010043, 
            0x7f010044, 
            0x7f010045, 
            0x7f010046

    };
    
    /**
     * Fourteen consecutive ids, indexes 0 to 13, lying between styleableAttrs31's last id and
     * styleableAttrs22's first.
     */
    public static final int[] LockPatternView = new int[] {
            0x7f010097, 
            0x7f010098, 
            0x7f010099, 
            0x7f01009a, 
            0x7f01009b, 
            0x7f01009c, 
            0x7f01009d, 
            0x7f01009e, 
            0x7f01009f, 
            0x7f0100a0, 
            0x7f0100a1, 
            0x7f0100a2, 
            0x7f0100a3, 
            0x7f0100a4

    };
    
    public static final int[] styleableAttrs21 = new int[] {
            0x7f010034, 
            0x7f010035, 
            0x7f010036, 
            0x7f010037, 
            0x7f010038

    };
    
    public static final int[] styleableAttrs22 = new int[] {
            0x7f0100a5, 
            0x7f0100a6, 
            0x7f0100a7, 
            0x7f0100a8

    };
    
    public static final int[] styleableAttrs23 = new int[] {
            0x7f01014a

    };
    
    public static final int[] styleableAttrs24 = new int[] {
            0x7f01007d, 
            0x7f01007e

    };
    
    /**
     * Ten consecutive ids, indexes 0 to 9, directly after styleableAttrs23's single id.
     */
    public static final int[] styleableAttrs25 = new int[] {
            0x7f01014b, 
            0x7f01014c, 
            0x7f01014d, 
            0x7f01014e, 
            0x7f01014f, 
            0x7f010150, 
            0x7f010151, 
            0x7f010152, 
            0x7f010153, 
            0x7f010154

    };
    
    /**
     * Two ids that skip the one between them, so the id at index 1 is two above the one at index
     * 0. Index 0 holds the same id as styleableAttrs28's only entry.
     */
    public static final int[] styleableAttrs26 = new int[] {
            0x7f010073, 
            0x7f010075

    };
    
    public static final int[] styleableAttrs27 = new int[] {
            0x7f010144, 
            0x7f010145

    };
    
    /**
     * One id, shared with index 0 of styleableAttrs26, so both arrays resolve that attribute at
     * their own index 0.
     */
    public static final int[] styleableAttrs28 = new int[] {
            0x7f010073

    };
    
    /**
     * Three consecutive ids, indexes 0 to 2, between styleableAttrs27's pair and
     * styleableAttrs11's single id.
     */
    public static final int[] styleableAttrs29 = new int[] {
            0x7f010146, 
            0x7f010147, 
            0x7f010148

    };
    
    public static final int[] styleableAttrs30 = new int[] {
            0x7f01013e, 
            0x7f01013f

    };
    
    public static final int[] styleableAttrs31 = new int[] {
            0x7f010092, 
            0x7f010093, 
            0x7f010094, 
            0x7f010095, 
            0x7f010096

    };
    
    public static final int[] styleableAttrs32 = new int[] {
            0x7f010047, 
            0x7f010048

    };
    
    /**
     * Six consecutive ids, indexes 0 to 5, directly after styleableAttrs14's single id.
     */
    public static final int[] styleableAttrs33 = new int[] {
            0x7f01002a, 
            0x7f01002b, 
            0x7f01002c, 
            0x7f01002d, 
            0x7f01002e, 
            0x7f01002f

    };
    
    public static final int[] styleableAttrs34 = new int[] {
            0x7f010027, 
            0x7f010028

    };
    
    public static final int[] styleableAttrs35 = new int[] {
            0x7f010026

    };
    
    /**
     * Eight ids in ascending order. The first is numerically far below the other seven, so it
     * stays at index 0. The other seven are consecutive at indexes 1 to 7.
     */
    public static final int[] styleableAttrs36 = new int[] {
            0x010100d4, 
            0x7f01007f, 
            0x7f010080, 
            0x7f010081, 
            0x7f010082, 
            0x7f010083, 
            0x7f010084, 
            0x7f010085

    };
    
    /**
     * Seven consecutive ids, indexes 0 to 6, followed by styleableAttrs24's pair.
     */
    public static final int[] styleableAttrs37 = new int[] {
            0x7f010076, 
            0x7f010077, 
            0x7f010078, 
            0x7f010079, 
            0x7f01007a, 
            0x7f01007b, 
            0x7f01007c

    };
    
    /**
     * Nine consecutive ids, indexes 0 to 8, starting just after the last id of styleableAttrs15.
     */
    public static final int[] styleableAttrs38 = new int[] {
            0x7f01001d, 
            0x7f01001e, 
            0x7f01001f, 
            0x7f010020, 
            0x7f010021, 
            0x7f010022, 
            0x7f010023, 
            0x7f010024, 
            0x7f010025

    };
    
    /**
     * The largest array: 142 consecutive ids, indexes 0 to 141. They run from the id after
     * styleableAttrs17's single id up to the one before styleableAttrs02's first.
     */
    public static final int[] styleableAttrs39 = new int[] {
            0x7f0100aa, 
            0x7f0100ab, 
            0x7f0100ac, 
            0x7f0100ad, 
            0x7f0100ae, 
            0x7f0100af, 
            0x7f0100b0, 
            0x7f0100b1, 
            0x7f0100b2, 
            0x7f0100b3, 
            0x7f0100b4, 
            0x7f0100b5, 
            0x7f0100b6, 
            0x7f0100b7, 
            0x7f0100b8, 
            0x7f0100b9, 
            0x7f0100ba, 
            0x7f0100bb, 
            0x7f0100bc, 
            0x7f0100bd, 
            0x7f0100be, 
            0x7f0100bf, 
            0x7f0100c0, 
            0x7f0100c1, 
            0x7f0100c2, 
            0x7f0100c3, 
            0x7f0100c4, 
            0x7f0100c5, 
            0x7f0100c6, 
            0x7f0100c7, 
            0x7f0100c8, 
            0x7f0100c9, 
            0x7f0100ca, 
            0x7f0100cb, 
            0x7f0100cc, 
            0x7f0100cd, 
            0x7f0100ce, 
            0x7f0100cf, 
            0x7f0100d0, 
            0x7f0100d1, 
            0x7f0100d2, 
            0x7f0100d3, 
            0x7f0100d4, 
            0x7f0100d5, 
            0x7f0100d6, 
            0x7f0100d7, 
            0x7f0100d8, 
            0x7f0100d9, 
            0x7f0100da, 
            0x7f0100db, 
            0x7f0100dc, 
            0x7f0100dd, 
            0x7f0100de, 
            0x7f0100df, 
            0x7f0100e0, 
            0x7f0100e1, 
            0x7f0100e2, 
            0x7f0100e3, 
            0x7f0100e4, 
            0x7f0100e5, 
            0x7f0100e6, 
            0x7f0100e7, 
            0x7f0100e8, 
            0x7f0100e9, 
            0x7f0100ea, 
            0x7f0100eb, 
            0x7f0100ec, 
            0x7f0100ed, 
            0x7f0100ee, 
            0x7f0100ef, 
            0x7f0100f0, 
            0x7f0100f1, 
            0x7f0100f2, 
            0x7f0100f3, 
            0x7f0100f4, 
            0x7f0100f5, 
            0x7f0100f6, 
            0x7f0100f7, 
            0x7f0100f8, 
            0x7f0100f9, 
            0x7f0100fa, 
            0x7f0100fb, 
            0x7f0100fc, 
            0x7f0100fd, 
            0x7f0100fe, 
            0x7f0100ff, 
            0x7f010100, 
            0x7f010101, 
            0x7f010102, 
            0x7f010103, 
            0x7f010104, 
            0x7f010105, 
            0x7f010106, 
            0x7f010107, 
            0x7f010108, 
            0x7f010109, 
            0x7f01010a, 
            0x7f01010b, 
            0x7f01010c, 
            0x7f01010d, 
            0x7f01010e, 
            0x7f01010f, 
            0x7f010110, 
            0x7f010111, 
            0x7f010112, 
            0x7f010113, 
            0x7f010114, 
            0x7f010115, 
            0x7f010116, 
            0x7f010117, 
            0x7f010118, 
            0x7f010119, 
            0x7f01011a, 
            0x7f01011b, 
            0x7f01011c, 
            0x7f01011d, 
            0x7f01011e, 
            0x7f01011f, 
            0x7f010120, 
            0x7f010121, 
            0x7f010122, 
            0x7f010123, 
            0x7f010124, 
            0x7f010125, 
            0x7f010126, 
            0x7f010127, 
            0x7f010128, 
            0x7f010129, 
            0x7f01012a, 
            0x7f01012b, 
            0x7f01012c, 
            0x7f01012d, 
            0x7f01012e, 
            0x7f01012f, 
            0x7f010130, 
            0x7f010131, 
            0x7f010132, 
            0x7f010133, 
            0x7f010134, 
            0x7f010135, 
            0x7f010136, 
            0x7f010137

    };
    
    /**
     * Four consecutive ids, indexes 0 to 3, directly after styleableAttrs05's last id and just
     * below styleableAttrs16's single id.
     */
    public static final int[] styleableAttrs40 = new int[] {
            0x7f01006e, 
            0x7f01006f, 
            0x7f010070, 
            0x7f010071

    };
    
    /**
     * A single id, so only index 0 is valid. It is numerically the lowest entry in these arrays
     * except for styleableAttrs36's first.
     */
    public static final int[] styleableAttrs41 = new int[] {
            0x7f010000

    };
    
    /**
     * A single id, so only index 0 is valid. The arrays after this one are built from R.attr
     * fields rather than literal ids.
     */
    public static final int[] styleableAttrs42 = new int[] {
            0x7f010156


    };

    
    /**
     * mifx.miui.widget.ProgressBar: 0 the bar drawable, 1 the mask that cuts it.
     */
    public static final int[] ProgressCustomTheme = new int[] {
            R.attr.progressCustomDrawable,
            R.attr.progressCustomMask
    };

    /**
     * com.xiaomi.photo.image.FloatingCheckBox: 0 the scale duration in ms, 1 whether pressing
     * scales the box.
     */
    public static final int[] floatingCheckBox = new int[] {
            R.attr.floatingDuration,
            R.attr.floatingAnimate
    };

    /**
     * com.miui.antispam.firewall.transfer.LabelPreference: 0 the label, 1 whether the label keeps
     * its drawables.
     */
    public static final int[] labelPreferenceAttrs = new int[] {
            R.attr.label,
            R.attr.showDrawable
    };
}
