package mifx.miui.util;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PinyinTokenizerTest {
    @Test
    public void chineseCharactersBecomePinyinTokensAndLatinRunsStayWhole() {
        ArrayList<TypedStrings> tokens = PinyinTokenizer.getInstance().tokenize("小明 Bob2!", false, false);
        assertEquals(4, tokens.size());
        assertEquals(2, tokens.get(0).type);
        assertEquals("小", tokens.get(0).key);
        assertEquals("XIAO", tokens.get(0).value);
        assertEquals("MING", tokens.get(1).value);
        assertEquals(1, tokens.get(2).type);
        assertEquals("Bob2", tokens.get(2).value);
        assertEquals(3, tokens.get(3).type);
    }
}
