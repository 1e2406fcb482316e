/*
 * Edits a jericho OutputDocument according to an invalid-type code. A suspect start tag is dropped
 * with its whole element, unwrapped, or stripped of named attributes. A suspect attribute is
 * rewritten or removed, or causes its tag to be dropped or unwrapped. Changes go into the
 * OutputDocument, not the Source.
 */
package com.netease.security.xssdefender.core.semantic.jericho;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import net.htmlparser.jericho.Attribute;
import net.htmlparser.jericho.Attributes;
import net.htmlparser.jericho.CharacterReference;
import net.htmlparser.jericho.EndTag;
import net.htmlparser.jericho.OutputDocument;
import net.htmlparser.jericho.Source;
import net.htmlparser.jericho.StartTag;

import org.apache.log4j.Logger;

public class NodeFilter implements TagHandler {
	private static final Logger logger = Logger.getLogger(NodeFilter.class);

	@Override
	public void init() {
	}

	@Override
	public void cleanup() {
	}

	@Override
	public void handleSuspectTag(StartTag tag, OutputDocument od, int invalidType, Set<String> attributes) {
		if (tag == null || od == null) {
			return;
		}

		// TAG_TYPE_NOT_STANDARD shares the removeNode branch, so its content goes too. An unknown
		// code only logs a warning.
		switch (invalidType) {
		case TAG_TYPE_REMOVE_NODE:
		case TAG_TYPE_NOT_STANDARD:
			removeNode(tag, od);
			break;

		case TAG_TYPE_REMOVE_TAG_ONLY:
			removeTagOnly(tag, od);
			break;

		case TAG_TYPE_BLACKLIST:
		case TAG_TYPE_WHITELIST:
		case TAG_TYPE_FORBID_ATTRIBUTE:
			removeAttributes(tag, od, attributes);
			break;

		default:
			logger.warn("undefined type: " + invalidType);
			break;

		}

	}

	private void removeNode(StartTag tag, OutputDocument od) {
		// The element spans from the start tag to its end tag, so nested content is removed along
		// with it.
		od.remove(tag.getElement());
	}

	private void removeTagOnly(StartTag tag, OutputDocument od) {
		// Removing only the two tags keeps the inner content. Without an end tag, only the start
		// tag is removed.
		EndTag endTag = tag.getElement().getEndTag();
		if (endTag != null) {
			od.remove(endTag);
		}

		od.remove(tag);
	}

	private void removeAttributes(StartTag tag, OutputDocument od, Set<String> attrs) {
		if (attrs == null || attrs.size() == 0) {
			return;
		}
		Attributes attributes = tag.getAttributes();
		Iterator<Attribute> it = attributes.iterator();
		Attribute attribute = null;
		while (it.hasNext()) {
			attribute = it.next();
			String attrName = attribute.getName();
			// Set.contains compares names exactly, so the letter case in the set must match
			// getName().
			if (attrs.contains(attrName)) {
				od.remove(attribute);
			}
		}
	}

	public void handleAllTag(StartTag tag, OutputDocument od) {
	}

	@Override
	public void handleAllAttribute(Attribute attribute, OutputDocument od) {
	}

	@Override
	public void handleSuspectAttribute(Attribute attribute, OutputDocument od, StartTag tag, String newValue,
			int invalidType) {
		// An unknown code leaves the output unchanged and, unlike handleSuspectTag, logs nothing.
		switch (invalidType) {
		case ATTR_TYPE_REPLACE: {
			// Rebuilds the attribute as name="value", with newValue run through
			// CharacterReference.encode.
			String newAttr = attribute.getName() + "=\"" + CharacterReference.encode(newValue) + "\"";
			od.replace(attribute, newAttr);
		}
			break;
		case ATTR_TYPE_REMOVE_TAG:
			removeNode(tag, od);
			break;
		case ATTR_TYPE_REMOVE_ATTRIBUTE:
			od.remove(attribute);
			break;
		case ATTR_TYPE_REMOVE_TAG_ONLY:
			removeTagOnly(tag, od);
			break;
		default:
			break;
		}
	}

	/**
	 * Demo that unwraps the start tag at index 3 of the sample's getAllStartTags list and prints
	 * the output.
	 */
	public static void main(String[] args) {
		String html = "<iframe src='new' width='100' height='90'><div><script>alert(\"xss\");</script></div><p>2</p></iframe>";
		Source source = new Source(html);
		OutputDocument od = new OutputDocument(source);
		List<StartTag> tags = source.getAllStartTags();
		NodeFilter filter = new NodeFilter();
		Set<String> attrs = new HashSet<String>();
		attrs.add("src");
		filter.removeTagOnly(tags.get(3), od);
		System.out.println(od.toString());

	}

}
