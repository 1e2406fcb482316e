/*
 * Checks the layered configuration: a base configuration plus named additions read from one
 * properties file. The kept helper filters one fixed HTML sample and turns the survival of six
 * fragments into a digit string, so each name's effect is a single comparable value. Other tests
 * check that XSSFilterWrapper hands back one cached filter per file and name, that a named tag
 * handler changes the output, and which load failures raise IllegalConfigurationException and
 * which fall back to the base.
 */
package com.netease.security.xssdefender.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.netease.security.xssdefender.config.exception.IllegalConfigurationException;
import com.netease.security.xssdefender.filter.XSSFilter;
import com.netease.security.xssdefender.filter.XSSFilterWrapper;

import org.junit.Test;

public class ConfigurationTest {
    private static final String FILE = "classpath:additional.properties";

    private static final String HTML = "<marquee>m</marquee><p title=\"t\" style=\"color:red\">x</p>"
            + "<a href=\"http://h/\" title=\"t\">l</a><img src=\"http://h/i.png\" alt=\"a\"><i>i</i>";

    private static final String[] FRAGMENTS = { "<marquee>", "color:red", "<p title", "title=\"t\">l</a>",
            "<i>i</i>", "alt=\"a\"" };

    /** One digit per fragment: 1 when the cleaned HTML still holds it. */
    private static String kept(String name) throws Exception {
        // A null name also passes a null file, so kept(null) measures the base configuration
        // alone.
        String html = XSSFilterWrapper.getFilter(name == null ? null : FILE, name).getFilteredHTML(HTML);
        StringBuilder sb = new StringBuilder();
        for (String fragment : FRAGMENTS) {
            sb.append(html.contains(fragment) ? '1' : '0');
        }
        return sb.toString();
    }

    @Test
    public void additionalConfigurationAppliesItsOwnNameOnly() throws Exception {
        // Base only: "011111" means <marquee> is removed and every other fragment survives.
        assertEquals("011111", kept(null));
        // blog: tagsWhitelist add, allowedStyleProps subtract, nodeAttrBlacklist add, nodeAttrWhitelist subtract
        assertEquals("100011", kept("blog"));
        // mail: tagsWhitelist replace, nodeAttrWhitelist replace
        assertEquals("011100", kept("mail"));
    }

    @Test
    public void wrapperCachesOneFilterPerFileAndName() throws Exception {
        assertSame(XSSFilterWrapper.getFilter(FILE, "blog"), XSSFilterWrapper.getFilter(FILE, "blog"));
        // With a null or blank file the name is ignored, so even two different names get the same
        // cached filter.
        assertSame(XSSFilterWrapper.getFilter(null, "blog"), XSSFilterWrapper.getFilter(" ", "mail"));
    }

    @Test(expected = IllegalConfigurationException.class)
    public void suffixWithoutLoaderIsAnIllegalConfiguration() throws Exception {
        // The failure comes while getFilter builds the filter, before any HTML is filtered.
        XSSFilterWrapper.getFilter("additional.yaml", "blog");
    }

    @Test
    public void tagHandlerNamedInTheConfiguration() throws Exception {
        String html = "<p onclick=\"x()\">p</p><script>alert(1)</script>";
        // The noop handler leaves both the event attribute and the script element in place.
        String noop = XSSFilterWrapper.getFilter(FILE, "noop").getFilteredHTML(html);
        assertTrue(noop, noop.contains("<p onclick=\"x()\">p</p>") && noop.contains("<script>alert(1)</script>"));
        // The broken handler still yields fully cleaned output: onclick and the whole script
        // element are gone.
        assertEquals("<p>p</p>", XSSFilterWrapper.getFilter(FILE, "broken").getFilteredHTML(html));
    }

    @Test
    public void missingAdditionalFileFallsBackToTheBase() throws Exception {
        // The additional file is missing, yet construction succeeds and the base rules still strip
        // onclick and the script.
        XSSFilter filter = new XSSFilter("classpath:no-such.properties", "x");
        assertEquals("<b>hi</b>", filter.getFilteredHTML("<b onclick=\"x()\">hi</b><script>alert(1)</script>"));
    }

    @Test(expected = IllegalConfigurationException.class)
    public void missingBaseFileIsAnIllegalConfiguration() throws Exception {
        new ConfigurationManagerImpl("classpath:no-such.properties").getConfiguration(null, null);
    }
}
