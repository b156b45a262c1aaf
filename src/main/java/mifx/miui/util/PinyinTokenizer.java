package mifx.miui.util;

import android.icu.text.Transliterator;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Splits a name into tokens for pinyin search (getInstance() gives the instance, tokenize the tokens): a run of
 * ASCII letters and digits is a type 1 token, each Chinese character a type 2 token whose value
 * is its upper-case pinyin, any other character a type 3 token; key is the source text. Pinyin
 * comes from the platform's ICU Han-Latin transliterator.
 */
public class PinyinTokenizer {
    private static final int LATIN = 1;
    private static final int PINYIN = 2;
    private static final int UNKNOWN = 3;

    private static PinyinTokenizer sInstance;

    private final Transliterator mPinyin = Transliterator.getInstance("Han-Latin/Names; Latin-Ascii; Any-Upper");

    public static synchronized PinyinTokenizer getInstance() {
        if (sInstance == null) {
            sInstance = new PinyinTokenizer();
        }
        return sInstance;
    }

    /**
     * splitLatin makes each letter or digit a token of its own; lowerCase gives lower-case values.
     * Spaces separate tokens and make none.
     */
    public synchronized ArrayList<TypedStrings> tokenize(String input, boolean splitLatin, boolean lowerCase) {
        ArrayList<TypedStrings> tokens = new ArrayList<TypedStrings>();
        StringBuilder latin = new StringBuilder();
        int length = input == null ? 0 : input.length();
        for (int i = 0; i < length; i++) {
            char c = input.charAt(i);
            if (c < 0x80 && Character.isLetterOrDigit(c)) {
                latin.append(c);
                if (!splitLatin) {
                    continue;
                }
            }
            addLatin(tokens, latin, lowerCase);
            if (c < 0x80 && Character.isLetterOrDigit(c) || Character.isWhitespace(c)) {
                continue;
            }
            String source = String.valueOf(c);
            String pinyin = Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN
                    ? mPinyin.transliterate(source) : source;
            tokens.add(new TypedStrings(TextUtils.equals(pinyin, source) ? UNKNOWN : PINYIN, source,
                    lowerCase ? pinyin.toLowerCase(Locale.US) : pinyin));
        }
        addLatin(tokens, latin, lowerCase);
        return tokens;
    }

    private static void addLatin(ArrayList<TypedStrings> tokens, StringBuilder latin, boolean lowerCase) {
        if (latin.length() > 0) {
            String text = latin.toString();
            tokens.add(new TypedStrings(LATIN, text, lowerCase ? text.toLowerCase(Locale.US) : text));
            latin.setLength(0);
        }
    }
}
