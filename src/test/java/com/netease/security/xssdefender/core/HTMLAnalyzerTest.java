/*
 * Drives HTMLAnalyzer directly with one semantic processor at a time, covering both the
 * Jericho-based and the jsoup-based SemanticProcessorImpl. analyzerWith initialises the processor
 * and registers it with a controller, and processing depends on that init call. Tests that call
 * refreshConfiguration swap in a hand-built Configuration, so only the tags, attributes and
 * keywords listed there apply. A processor that fails inside the controller does not throw: the
 * result is flagged mayFailed.
 */
package com.netease.security.xssdefender.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.netease.security.xssdefender.config.ConfigurationManagerImpl;
import com.netease.security.xssdefender.config.meta.Configuration;
import com.netease.security.xssdefender.core.meta.HTMLMeta;
import com.netease.security.xssdefender.core.semantic.SemanticProcessController;
import com.netease.security.xssdefender.core.semantic.SemanticProcessor;
import com.netease.security.xssdefender.core.semantic.jericho.SemanticProcessorImpl;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

public class HTMLAnalyzerTest {

    /**
     * Calls init before registering; without it processing fails, as
     * failedProcessorMarksTheResultAsMayFailed shows.
     */
    private static HTMLAnalyzer analyzerWith(SemanticProcessor processor) throws Exception {
        processor.init();
        SemanticProcessController controller = new SemanticProcessController();
        controller.addProcessor(processor);
        HTMLAnalyzer analyzer = new HTMLAnalyzer();
        analyzer.setSemanticProcessController(controller);
        return analyzer;
    }

    @Test
    public void jerichoProcessorCleansAndReportsHarm() throws Exception {
        HTMLAnalyzer analyzer = analyzerWith(new SemanticProcessorImpl());
        HTMLMeta meta = analyzer.analysis("<p onclick=\"x()\">你好</p><script>alert(1)</script>"
                + "<a href=\"javascript:alert(2)\">link</a>");
        String html = meta.getProcessedHtml();
        assertFalse(html, html.contains("script") || html.contains("alert"));
        assertFalse(html, html.contains("onclick") || html.contains("javascript"));
        // Non-ASCII text must come through literally, not as entities.
        assertTrue(html, html.contains(">你好</p>") && html.contains("link"));
        assertTrue(meta.isHasHarmCode());
        // Harmless markup must not set the harm flag, so the flag is not always true.
        assertFalse(analyzer.analysis("<p>hello <b>world</b></p>").isHasHarmCode());
    }

    @Test
    public void jerichoChecksValuelessAttributesUrlsAndStyles() throws Exception {
        HTMLAnalyzer analyzer = analyzerWith(new SemanticProcessorImpl());
        // The valueless hidden attribute comes before onclick, so this checks that parsing
        // continues past it and still drops onclick.
        String html = analyzer.analysis("<p hidden onclick=\"x()\">hi</p>").getProcessedHtml();
        assertFalse(html, html.contains("onclick"));
        html = analyzer.analysis("<a href=\"http://example.com/Page?q=it's\">l</a>").getProcessedHtml();
        // The URL keeps its upper-case letter and its apostrophe is not escaped inside the
        // double-quoted value.
        assertTrue(html, html.contains("href=\"http://example.com/Page?q=it's\""));
        // With the second argument 3, the comment spanning a newline is dropped and a semicolon
        // appended, giving "color:red;".
        assertEquals("color:red;", analyzer.analysis("color:red/* a\nnote */", 3).getProcessedHtml());
    }

    @Test
    public void jerichoBlacklistBranchReportsHarmfulLink() throws Exception {
        SemanticProcessorImpl processor = new SemanticProcessorImpl();
        HTMLAnalyzer analyzer = analyzerWith(processor);
        // Only p and a are allowed, a lists title as blacklisted, and javascript is a script
        // keyword; href itself is not listed.
        Configuration config = new Configuration();
        config.getTagsWhitelist().addAll(Arrays.asList("p", "a"));
        config.getNodeAttrBlacklist().put("a", new HashSet<String>(Arrays.asList("title")));
        config.getScriptKeywords().add("javascript");
        processor.refreshConfiguration(config);
        HTMLMeta meta = analyzer.analysis("<p><a href=\"javascript:x()\">l</a></p>");
        assertFalse(meta.getProcessedHtml(), meta.getProcessedHtml().contains("javascript"));
        assertTrue(meta.isHasHarmCode());
        // The same markup with an http link reports no harm, so the harm above comes from the
        // javascript keyword.
        assertFalse(analyzer.analysis("<p><a href=\"http://example.com/\">l</a></p>").isHasHarmCode());
    }

    @Test
    public void jsoupRemovesEveryListedAttribute() throws Exception {
        com.netease.security.xssdefender.core.semantic.jsoup.SemanticProcessorImpl processor =
                new com.netease.security.xssdefender.core.semantic.jsoup.SemanticProcessorImpl();
        HTMLAnalyzer analyzer = analyzerWith(processor);
        Configuration config = new Configuration();
        config.getTagsWhitelist().add("p");
        // The slash-wrapped pattern has to remove all forty attributes on0 to on39 below.
        config.getForbidAttributes().add("/on.*/");
        StringBuilder forbidden = new StringBuilder("<p");
        StringBuilder notAllowed = new StringBuilder("<p");
        // Forty attributes of each kind in one tag check that every one is removed, not just the
        // first few.
        for (int i = 0; i < 40; i++) {
            forbidden.append(" on").append(i).append("=\"y\"");
            notAllowed.append(" a").append(i).append("=\"x\"");
            // Each a-attribute allows only the value "y" but is given "x"; for example a0="x" is
            // not in {"y"}, so a0 is removed.
            config.getAttrAllowValues().put("a" + i, new HashSet<String>(Arrays.asList("y")));
        }
        processor.refreshConfiguration(config);
        assertEquals("<p>hi</p>", analyzer.analysis(forbidden + ">hi</p>").getProcessedHtml());
        assertEquals("<p>hi</p>", analyzer.analysis(notAllowed + ">hi</p>").getProcessedHtml());
    }

    @Test
    public void failedProcessorMarksTheResultAsMayFailed() throws Exception {
        SemanticProcessController controller = new SemanticProcessController();
        // not initialised, so process throws
        controller.addProcessor(new com.netease.security.xssdefender.core.semantic.jsoup.SemanticProcessorImpl());
        HTMLMeta meta = new HTMLMeta("<p>x</p>");
        controller.execute(meta);
        assertTrue(meta.isMayFailed());
    }

    @Test
    public void ownBaseConfigurationCleansUntilRefreshed() throws Exception {
        // The classpath resource is turned into a plain filesystem path for
        // ConfigurationManagerImpl.
        String file = new File(getClass().getResource("/own-base.properties").toURI()).getPath();
        com.netease.security.xssdefender.core.semantic.jsoup.SemanticProcessorImpl processor =
                new com.netease.security.xssdefender.core.semantic.jsoup.SemanticProcessorImpl(
                        new ConfigurationManagerImpl(file), null, null);
        HTMLAnalyzer analyzer = analyzerWith(processor);
        String html = "<p title=\"t\">a<b>b</b><i>c</i><u>d</u></p>";
        // Under its own base, title is dropped, i goes with its text, u is unwrapped leaving "d",
        // and b is kept.
        assertEquals("<p>a<b>b</b>d</p>", analyzer.analysis(html).getProcessedHtml());

        Configuration config = new Configuration();
        config.getTagsWhitelist().addAll(Arrays.asList("p", "b", "i"));
        config.getRemoveNodeTags().add("b");
        // The refreshed configuration replaces the own base entirely: b is now removed with its
        // content, i stays, and title survives.
        processor.refreshConfiguration(config);
        assertEquals("<p title=\"t\">a<i>c</i>d</p>", analyzer.analysis(html).getProcessedHtml());
    }
}
