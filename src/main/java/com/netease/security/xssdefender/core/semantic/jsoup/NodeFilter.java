/*
 * Applies the actions the processor requests by type code directly to the live jsoup tree:
 * whole-node removal, unwrapping that keeps an element's children, removal of named attributes, or
 * replacing an attribute value. It keeps no state, so init and cleanup do nothing and one instance
 * can serve repeated passes.
 */
package com.netease.security.xssdefender.core.semantic.jsoup;

import java.util.Iterator;
import java.util.Set;

import org.apache.log4j.Logger;
import org.jsoup.nodes.Attribute;
import org.jsoup.nodes.Attributes;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class NodeFilter implements TagHandler {

    private static final Logger logger = Logger.getLogger(NodeFilter.class);

    @Override
    public void init() {

    }

    @Override
    public void cleanup() {

    }

    /**
     * Removes the attributes whose keys match the given names exactly, case included; a null or
     * empty set, as passed with the node-level types, leaves the element unchanged.
     */
    private void removeAttributes(Element element, Set<String> attrs) {
        if (attrs == null || attrs.size() == 0) {
            return;
        }
        Attributes attributes = element.attributes();
        Iterator<Attribute> it = attributes.iterator();
        Attribute attribute = null;
        while (it.hasNext()) {
            attribute = it.next();
            String attrName = attribute.getKey();
            if (attrs.contains(attrName)) {
                // Removal goes through the iterator so the attribute collection being walked is
                // not modified behind it.
                it.remove();
            }
        }
    }

    @Override
    public void handleSuspectTag(Element element, int type, Set<String> attributes) {
        if (element == null) {
            return;
        }
        // The three attribute-list types share one action; the type only tells which rule produced
        // the names.
        switch(type) {
        case TAG_TYPE_REMOVE_NODE:
            element.remove();
            break;
        case TAG_TYPE_REMOVE_TAG_ONLY:
            element.unwrap();
            break;
        case TAG_TYPE_BLACKLIST:
            removeAttributes(element, attributes);
            break;
        case TAG_TYPE_NOT_STANDARD:
            element.remove();
            break;
        case TAG_TYPE_WHITELIST:
            removeAttributes(element, attributes);
            break;
        case TAG_TYPE_FORBID_ATTRIBUTE:
            removeAttributes(element, attributes);
            break;
        default:
            logger.warn("undefined type: " + type);
            break;
        }
    }

    @Override
    public void handleAllTag(String tagName, Document document) {

    }

    @Override
    public void handleSuspectAttribute(Attribute attribute, Element element, String newValue, int type) {
        // Types other than the four listed are ignored without a log entry, unlike
        // handleSuspectTag.
        switch(type) {
        case ATTR_TYPE_REPLACE:
            attribute.setValue(newValue);
            break;
        case ATTR_TYPE_REMOVE_TAG:
            element.remove();
            break;
        case ATTR_TYPE_REMOVE_ATTRIBUTE:
            element.removeAttr(attribute.getKey());
            break;
        case ATTR_TYPE_REMOVE_TAG_ONLY:
            element.unwrap();
            break;
        }
    }

    @Override
    public void handleAllAttribute(Attribute attribute, Document document) {

    }


}
