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
        assertTrue(html, html.contains(">你好</p>") && html.contains("link"));
        assertTrue(meta.isHasHarmCode());
        assertFalse(analyzer.analysis("<p>hello <b>world</b></p>").isHasHarmCode());
    }

    @Test
    public void jerichoBlacklistBranchReportsHarmfulLink() throws Exception {
        SemanticProcessorImpl processor = new SemanticProcessorImpl();
        HTMLAnalyzer analyzer = analyzerWith(processor);
        Configuration config = new Configuration();
        config.getTagsWhitelist().addAll(Arrays.asList("p", "a"));
        config.getNodeAttrBlacklist().put("a", new HashSet<String>(Arrays.asList("title")));
        config.getScriptKeywords().add("javascript");
        processor.refreshConfiguration(config);
        HTMLMeta meta = analyzer.analysis("<p><a href=\"javascript:x()\">l</a></p>");
        assertFalse(meta.getProcessedHtml(), meta.getProcessedHtml().contains("javascript"));
        assertTrue(meta.isHasHarmCode());
        assertFalse(analyzer.analysis("<p><a href=\"http://example.com/\">l</a></p>").isHasHarmCode());
    }

    @Test
    public void ownBaseConfigurationCleansUntilRefreshed() throws Exception {
        String file = new File(getClass().getResource("/own-base.properties").toURI()).getPath();
        com.netease.security.xssdefender.core.semantic.jsoup.SemanticProcessorImpl processor =
                new com.netease.security.xssdefender.core.semantic.jsoup.SemanticProcessorImpl(
                        new ConfigurationManagerImpl(file), null, null);
        HTMLAnalyzer analyzer = analyzerWith(processor);
        String html = "<p title=\"t\">a<b>b</b><i>c</i><u>d</u></p>";
        assertEquals("<p>a<b>b</b>d</p>", analyzer.analysis(html).getProcessedHtml());

        Configuration config = new Configuration();
        config.getTagsWhitelist().addAll(Arrays.asList("p", "b", "i"));
        config.getRemoveNodeTags().add("b");
        processor.refreshConfiguration(config);
        assertEquals("<p title=\"t\">a<i>c</i>d</p>", analyzer.analysis(html).getProcessedHtml());
    }
}
