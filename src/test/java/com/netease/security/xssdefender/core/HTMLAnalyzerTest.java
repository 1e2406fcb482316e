package com.netease.security.xssdefender.core;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.netease.security.xssdefender.core.meta.HTMLMeta;
import com.netease.security.xssdefender.core.semantic.SemanticProcessController;
import com.netease.security.xssdefender.core.semantic.SemanticProcessor;
import com.netease.security.xssdefender.core.semantic.jericho.SemanticProcessorImpl;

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
}
