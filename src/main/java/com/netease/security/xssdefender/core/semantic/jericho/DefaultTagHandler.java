/*
 * Gives each of its TagHandler methods, including init and cleanup, an empty body, so a handler
 * built on it changes no OutputDocument unless it overrides the callbacks it needs.
 */
package com.netease.security.xssdefender.core.semantic.jericho;

import java.util.Set;

import net.htmlparser.jericho.Attribute;
import net.htmlparser.jericho.OutputDocument;
import net.htmlparser.jericho.StartTag;

public class DefaultTagHandler implements TagHandler {

	@Override
	public void handleSuspectTag(StartTag tag, OutputDocument od, int invalidType, Set<String> attributes) {
	}

	@Override
	public void handleAllTag(StartTag tag, OutputDocument od) {
	}

	@Override
	public void handleSuspectAttribute(Attribute attribute, OutputDocument od, StartTag tag, String newValue,
			int invalidType) {
	}

	@Override
	public void handleAllAttribute(Attribute attribute, OutputDocument od) {
	}

	@Override
	public void init() {
	}

	@Override
	public void cleanup() {
	}

}
