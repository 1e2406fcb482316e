package com.netease.security.xssdefender.filter;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class XSSFilterTest {

    @Test
    public void defaultFilterCleansNormalHtml() throws Exception {
        String html = new XSSFilter().getFilteredHTML("<p onclick=\"x()\">你好 <b>bold</b></p>"
                + "<script>alert(1)</script><a href=\"javascript:alert(2)\">link</a>");
        assertFalse(html, html.contains("script") || html.contains("alert"));
        assertFalse(html, html.contains("onclick") || html.contains("javascript"));
        assertTrue(html, html.contains("<p>你好 <b>bold</b></p>"));
        assertTrue(html, html.contains("link"));
    }
}
