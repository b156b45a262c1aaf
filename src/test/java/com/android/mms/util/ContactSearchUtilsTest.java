package com.android.mms.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContactSearchUtilsTest {
    private static boolean matches(String input, String name, ArrayList<ContactSearchUtils.MatchToken> tokens) {
        return ContactSearchUtils.isInputAndNameMatch(ContactSearchUtils.getSpecialPinyinList(input), 0,
                ContactSearchUtils.getSpecialPinyinList(name), 0, tokens);
    }

    @Test
    public void aNameMatchesByItsPinyinOrItsInitials() {
        ArrayList<ContactSearchUtils.MatchToken> tokens = new ArrayList<ContactSearchUtils.MatchToken>();
        assertTrue(matches("zs", "张三", tokens));
        assertEquals(2, tokens.size());
        assertEquals(1, tokens.get(1).matchPosition);
        assertTrue(matches("zhangsan", "张三", new ArrayList<ContactSearchUtils.MatchToken>()));
        assertTrue(matches("三", "张三", new ArrayList<ContactSearchUtils.MatchToken>()));
        assertFalse(matches("sz", "张三", new ArrayList<ContactSearchUtils.MatchToken>()));
    }
}
