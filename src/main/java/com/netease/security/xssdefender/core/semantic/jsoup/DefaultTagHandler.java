/*
 * Implements every TagHandler callback as a no-op, so a processor driven by it still reports
 * harmful tags and attributes but leaves the jsoup tree untouched; init and cleanup hold no state.
 */
package com.netease.security.xssdefender.core.semantic.jsoup;

import java.util.Set;

import org.jsoup.nodes.Attribute;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

/**
 * 默认的TagHandler实现，标签遇到敏感标签或者敏感属性的时候不做任何处理
 */
public class DefaultTagHandler implements TagHandler {

    @Override
    public void init() {}

    @Override
    public void cleanup() {}

    @Override
    public void handleSuspectTag(Element element, int type, Set<String> attributes) { }

    /**
     * Extra overload outside the TagHandler interface; callers holding a TagHandler reach the
     * two-argument version instead.
     */
    public void handleAllTag() { }

    @Override
    public void handleSuspectAttribute(Attribute attribute, Element element, String newValue, int type) {}

    public void handleAllAttribute(Attribute attribute) {}

    @Override
    public void handleAllTag(String tagName, Document document) {}

    @Override
    public void handleAllAttribute(Attribute attribute, Document document) {}

}
