/*
 * check asks modify for replacement markup; when that is non-null, it replaces the start tag in
 * the OutputDocument and returns true.
 */
package com.netease.security.xssdefender.core.semantic.jericho;

import net.htmlparser.jericho.OutputDocument;
import net.htmlparser.jericho.StartTag;

public class CustomTagChecker {

	/**
	 * The base version returns null, so check returns false and leaves the document unchanged.
	 */
	public String modify(StartTag tag) {
		return null;
	}

	public boolean check(StartTag tag, OutputDocument od) {
		String content = this.modify(tag);
		if (content == null) {
			return false;
		}
		od.replace(tag, content);
		return true;
	}
}
