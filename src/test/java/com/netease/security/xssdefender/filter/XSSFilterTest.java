/*
 * Exercises the public XSSFilter API with its default configuration. It covers whole-HTML
 * cleaning, cleaning of plain text and of URL, style and other attribute values by type, and harm
 * reporting through filter(...).isHarm(). It also covers the optional timeout argument of filter:
 * a tiny limit on a large input must raise TimeoutException, and a negative limit raises
 * IllegalArgumentException.
 */
package com.netease.security.xssdefender.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.netease.security.xssdefender.filter.exception.TimeoutException;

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

    @Test
    public void eachTypeIsCleanedByItsOwnRule() throws Exception {
        XSSFilter filter = new XSSFilter();
        // Plain text has <, > and " escaped while the letters stay as they are.
        assertEquals("a &lt;b&gt; &quot;c&quot;",
                filter.getFilteredHTML("a <b> \"c\"", XSSFilter.TYPE_PLAIN_TEXT));
        // A javascript URL is emptied entirely, not escaped.
        assertEquals("", filter.getFilteredHTML("javascript:alert(1)", XSSFilter.TYPE_ATTRIBUTE_URL));
        // The & between query parameters is left as is, not turned into &amp;.
        assertEquals("http://example.com/a?b=1&c=2",
                filter.getFilteredHTML("http://example.com/a?b=1&c=2", XSSFilter.TYPE_ATTRIBUTE_URL));
        // Only color survives: position is dropped and so is the url(javascript:...) value.
        assertEquals("color:red;", filter.getFilteredHTML(
                "color:red;position:absolute;background-color:url(javascript:x)", XSSFilter.TYPE_ATTRIBUTE_STYLE));
        assertEquals("color:red;", filter.getFilteredHTML("color:red/* a\nnote */", XSSFilter.TYPE_ATTRIBUTE_STYLE));
        // Single quotes become &#39; in other attribute values.
        assertEquals("x=&#39;1&#39; &lt;i&gt;",
                filter.getFilteredHTML("x='1' <i>", XSSFilter.TYPE_ATTRIBUTE_OTHER));
    }

    @Test
    public void urlAttributeKeepsItsCaseAndIsEscapedOnce() throws Exception {
        // The href keeps its case and its apostrophe, so the value is not escaped twice.
        String html = new XSSFilter().getFilteredHTML("<a href=\"http://example.com/Page?q=it's\">l</a>");
        assertTrue(html, html.contains("href=\"http://example.com/Page?q=it's\""));
    }

    @Test
    public void harmIsReportedForHarmfulInputOnly() throws Exception {
        XSSFilter filter = new XSSFilter();
        assertTrue(filter.filter("<script>alert(1)</script><p onclick=\"x()\">p</p>", XSSFilter.TYPE_NORMAL_HTML).isHarm());
        assertTrue(filter.filter("<p><a href=\"javascript:x()\">a</a></p>", XSSFilter.TYPE_NORMAL_HTML).isHarm());
        assertTrue(filter.filter("javascript:x()", XSSFilter.TYPE_ATTRIBUTE_URL).isHarm());
        assertFalse(filter.filter("<p>hello</p>", XSSFilter.TYPE_NORMAL_HTML).isHarm());
        assertFalse(filter.filter("http://example.com/", XSSFilter.TYPE_ATTRIBUTE_URL).isHarm());
    }

    @Test(expected = TimeoutException.class)
    public void filterThatOutrunsItsLimitTimesOut() throws Exception {
        StringBuilder html = new StringBuilder();
        // 20000 paragraphs, each with an onclick, make the work far larger than a limit of 1
        // allows.
        for (int i = 0; i < 20000; i++) {
            html.append("<p onclick=\"x()\">a</p>");
        }
        new XSSFilter().filter(html.toString(), XSSFilter.TYPE_NORMAL_HTML, 1);
    }

    @Test(expected = IllegalArgumentException.class)
    public void negativeTimeoutIsRefused() throws Exception {
        new XSSFilter().filter("<p>x</p>", XSSFilter.TYPE_NORMAL_HTML, -1);
    }
}
