/*
 * Callbacks through which the semantic processor applies its decisions to a Jericho
 * OutputDocument. The handleAll methods see every tag and attribute, and the handleSuspect methods
 * receive items to remove or rewrite, tagged with a type code. init and cleanup bracket each
 * process call.
 */
package com.netease.security.xssdefender.core.semantic.jericho;

import java.util.Set;

import net.htmlparser.jericho.Attribute;
import net.htmlparser.jericho.OutputDocument;
import net.htmlparser.jericho.StartTag;

public interface TagHandler {
	int TAG_TYPE_REMOVE_NODE = 1;			//删除TAG和内容
	int TAG_TYPE_REMOVE_TAG_ONLY = 2;		//删除TAG只保留内容
	int TAG_TYPE_BLACKLIST = 3;				//删除黑名单中的TAG属性
	int TAG_TYPE_WHITELIST = 4;				//仅删除自白名单外的TAG属性
	int TAG_TYPE_NOT_STANDARD = 5;			//非标准的TAG标签元素
	int TAG_TYPE_FORBID_ATTRIBUTE = 6;		//常用的TAG禁用属性
	
	/**
	 * For REPLACE, result carries the new attribute value; REMOVE_TAG_ONLY is used when a URL is
	 * rejected.
	 */
	int ATTR_TYPE_REPLACE = 1;
	int ATTR_TYPE_REMOVE_TAG = 2;
	int ATTR_TYPE_REMOVE_ATTRIBUTE = 3;
	int ATTR_TYPE_REMOVE_TAG_ONLY = 4;
	
	void init();
	
	void cleanup();

	void handleSuspectTag(StartTag tag, OutputDocument od, int tagType, Set<String> removeAttrs);

	void handleAllTag(StartTag tag, OutputDocument od);
	
	void handleSuspectAttribute(Attribute attribute, OutputDocument od, StartTag tag, String result, int attributeType);

	void handleAllAttribute(Attribute attribute, OutputDocument od);
}
