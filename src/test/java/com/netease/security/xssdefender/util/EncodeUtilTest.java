package com.netease.security.xssdefender.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class EncodeUtilTest {

    @Test
    public void decodesNumericReferences() {
        assertEquals("<a>", EncodeUtil.decodeUnicode("&#60;a&#x3E;"));
        // References still decode without a closing semicolon, and a lone & is left alone.
        assertEquals("<a> &", EncodeUtil.decodeUnicode("&#60a&#x3e &"));
        assertEquals("&#z &#x; &#", EncodeUtil.decodeUnicode("&#z &#x; &#"));
        // Code points above U+FFFF decode to surrogate pairs, in both decimal and hex form.
        assertEquals("\uD83D\uDE00\uD800\uDC3C", EncodeUtil.decodeUnicode("&#128512;&#x1003C;"));
        // Values beyond the Unicode range, or too large for an int, stay as they were written.
        assertEquals("&#x110000;&#99999999999", EncodeUtil.decodeUnicode("&#x110000;&#99999999999"));
    }
}
