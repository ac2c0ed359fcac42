package com.meltevel.tonghang.widget.indexableListview;

import java.io.UnsupportedEncodingException;

/**
 * Matches a name's first character against an index letter or digit; a common Chinese character
 * matches the initial of its pinyin.
 */
public class StringMatcher {
    // GB2312 codes where the common characters (sorted by pinyin) of each initial begin
    private static final int[] GB_BOUNDS = {0xB0A1, 0xB0C5, 0xB2C1, 0xB4EE, 0xB6EA, 0xB7A2, 0xB8C1,
            0xB9FE, 0xBBF7, 0xBFA6, 0xC0AC, 0xC2E8, 0xC4C3, 0xC5B6, 0xC5BE, 0xC6DA, 0xC8BB, 0xC8F6,
            0xCBFA, 0xCDDA, 0xCEF4, 0xD1B9, 0xD4D1, 0xD7FA};
    private static final String GB_INITIALS = "ABCDEFGHJKLMNOPQRSTWXYZ";

    public static boolean match(String value, String keyword) {
        if (value == null || keyword == null || value.isEmpty() || keyword.isEmpty()) {
            return false;
        }
        return initial(value.charAt(0)) == Character.toUpperCase(keyword.charAt(0));
    }

    /** The letter that a name beginning with c is indexed under (upper case), or c itself. */
    public static char initial(char c) {
        if (c < 0x80) {
            return Character.toUpperCase(c);
        }
        try {
            byte[] b = String.valueOf(c).getBytes("GB2312");
            if (b.length == 2) {
                int code = ((b[0] & 0xff) << 8) | (b[1] & 0xff);
                for (int i = 0; i < GB_INITIALS.length(); i++) {
                    if (code >= GB_BOUNDS[i] && code < GB_BOUNDS[i + 1]) {
                        return GB_INITIALS.charAt(i);
                    }
                }
            }
        } catch (UnsupportedEncodingException e) {
            // no GB2312 here: the character matches only itself
        }
        return c;
    }
}
