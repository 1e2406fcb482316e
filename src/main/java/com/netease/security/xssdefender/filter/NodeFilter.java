/*
 * Acts as a TagHandler that turns each suspect tag or attribute reported to it into an edit on a
 * Jericho OutputDocument: dropping attributes, dropping a tag but keeping its content, dropping a
 * whole element, or rewriting one attribute. Edits are recorded against positions in the Source
 * and only appear when the OutputDocument is rendered, as main does with toString. The handler
 * keeps no state, so init, cleanup and both handleAll callbacks do nothing.
 */
package com.netease.security.xssdefender.filter;

import com.netease.security.xssdefender.core.semantic.jericho.TagHandler;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import net.htmlparser.jericho.Attribute;
import net.htmlparser.jericho.Attributes;
import net.htmlparser.jericho.EndTag;
import net.htmlparser.jericho.OutputDocument;
import net.htmlparser.jericho.Source;
import net.htmlparser.jericho.StartTag;

import org.apache.log4j.Logger;

/**
 * 使用Jericho对xss语义树中的节点进行删除
 */
public class NodeFilter implements TagHandler {
    private static final Logger logger = Logger.getLogger(NodeFilter.class);


    @Override
    public void init() {

    }

    @Override
    public void cleanup() {

    }

    @Override
    public void handleSuspectTag(StartTag tag, OutputDocument od, int type, Set<String> attrs) {
        if (tag == null || od == null)
            return;
        switch (type) {
            // strip the listed attributes
            case TAG_TYPE_BLACKLIST:
            case TAG_TYPE_WHITELIST:
            case TAG_TYPE_FORBID_ATTRIBUTE:
                // All three tag types take this path; with a null or empty attrs set the tag is
                // left as it is.
                removeAttributes(tag, od, attrs);
                break;
            // strip the tag, keep its children
            case TAG_TYPE_REMOVE_TAG_ONLY:
                removeTagOnly(tag, od);
                break;
            // strip the whole element
            case TAG_TYPE_REMOVE_NODE:
            case TAG_TYPE_NOT_STANDARD:
                removeNode(tag, od);
                break;
            default:
                // An unrecognised type is logged and the tag stays in the output unchanged.
                logger.warn("undefined type: " + type);
                break;
        }
    }


    /**
     * 去除标签以及其
     * 子结点
     */
    private void removeNode(StartTag tag, OutputDocument od) {
        od.remove(tag.getElement());
    }

    /**
     * 只删除标签本身
     * 其子节点不会被删除
     */
    private void removeTagOnly(StartTag tag, OutputDocument od) {
        EndTag endTag = tag.getElement().getEndTag();
        // An element with no end tag, such as a self-closing or unterminated one, only loses its
        // start tag.
        if (endTag != null) {
            od.remove(endTag);
        }
        od.remove(tag);
    }

    /**
     * 删除attribute中包含内容不合法的属性
     */
    private void removeAttributes(StartTag tag, OutputDocument od, Set<String> attrs) {
        if (attrs == null || attrs.size() == 0)
            return;
        Attributes attributes = tag.getAttributes();
        Iterator<Attribute> it = attributes.iterator();
        Attribute attribute = null;
        while (it.hasNext()) {
            attribute = it.next();
            String attrName = attribute.getName();
            // Matching is an exact, case-sensitive lookup on the name as getName returns it; e.g.
            // attrs {"src"} on the sample iframe removes src='new' and keeps width and height.
            if (attrs.contains(attrName)) {
                od.remove(attribute);
            }
        }
    }


    @Override
    public void handleAllTag(StartTag tag, OutputDocument od) {

    }

    @Override
    public void handleSuspectAttribute(Attribute attribute, OutputDocument od, StartTag tag, String newValue, int type) {
        // Unlike handleSuspectTag, an unmatched type here makes no edit and logs nothing.
        switch (type) {
            // remove the attribute
            case ATTR_TYPE_REMOVE_ATTRIBUTE:
                od.remove(attribute);
                break;
            // remove the tag, keep its children
            case ATTR_TYPE_REMOVE_TAG_ONLY:
                removeTagOnly(tag, od);
                break;
            // remove the whole element
            case ATTR_TYPE_REMOVE_TAG:
                removeNode(tag, od);
                break;
            // replace the attribute with the escaped value
            case ATTR_TYPE_REPLACE:
                String attrName = attribute.getName();
                // E.g. attribute onclick with newValue x becomes onclick="x", replacing the whole
                // original name-and-value text whatever quotes it used.
                String newAttr = attrName + "=\"" + newValue + "\"";
                od.replace(attribute, newAttr);
                break;
        }
    }

    @Override
    public void handleAllAttribute(Attribute attribute, OutputDocument od) {

    }


    public static void main(String[] args) {
        String html = "<iframe src='new' width='100' height='90'><div><script>alert(\"xss\");</script></div><p>2</p></iframe>";
        Source source = new Source(html);
        OutputDocument od = new OutputDocument(source);
        List<StartTag> tags = source.getAllStartTags();
        NodeFilter filter = new NodeFilter();
        Set<String> attrs = new HashSet<>();
        attrs.add("src");
        // Index 2 is the third start tag, the script tag in this sample, so only its tags are
        // dropped and alert("xss"); stays as text.
        filter.removeTagOnly(tags.get(2), od);

        // Prints the source text with the recorded removals applied, so the iframe, div and p tags
        // stay while the script start and end tags disappear.
        System.out.println( od.toString());
    }
}
