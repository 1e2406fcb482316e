/*
 * Holds each configuration entry as raw text, one String per entry, named to match the typed
 * fields of Configuration, where the lists and maps are Sets and Maps. The class only gets and
 * sets values; no text is split or checked here. Every field starts as null until it is set.
 * AdditionalConfigObject extends it and adds a combining code per field.
 */
package com.netease.security.xssdefender.config.meta;

/**
 * {@link Configuration} 的数据结构是string类型的，方便文件读写
 */
public class BaseConfigObject {
	/**
	 * tagHandler and alarm are also Strings in Configuration, so they can be copied across
	 * unchanged. The other fields hold text for what Configuration keeps as a Set or a Map.
	 */
	private String tagHandler;
	private String alarm;
	/** 默认允许的标签 */
	private String tagsWhitelist;
	/** 允许有标签，但内容会被删除 */
	private String removeNodeTags;
	/** 仅删除标签 */
	private String removeTagOnlyTags;
	/** 节点属性黑名单 */
	private String nodeAttrBlacklist;
	/** 节点属性白名单 */
	private String nodeAttrWhitelist;
	/** 脚本关键字模式 */
	private String scriptKeywords;
	
	/**
	 * Fields from here on have no javadoc; their Configuration counterparts show the shape.
	 * allowedStyleProps, forbidAttributes and keywordsCheckedAttributes are Sets, while
	 * urlValidators, customTagCheckers and attrAllowValues are Maps from a key to a Set.
	 */
	private String allowedStyleProps;
	
	private String urlValidators;
	
	private String forbidAttributes;
	
	private String customTagCheckers;
	
	private String keywordsCheckedAttributes;
	
	private String attrAllowValues;
	
	
	
	/**
	 * Getters return null for any field never set, so code reading a partly filled object must
	 * handle null.
	 */
	public String getTagHandler() {
		return tagHandler;
	}
	public void setTagHandler(String tagHandler) {
		this.tagHandler = tagHandler;
	}
	public String getAlarm() {
		return alarm;
	}
	public void setAlarm(String alarm) {
		this.alarm = alarm;
	}
	public String getRemoveNodeTags() {
		return removeNodeTags;
	}
	public void setRemoveNodeTags(String removeNodeTags) {
		this.removeNodeTags = removeNodeTags;
	}
	public String getRemoveTagOnlyTags() {
		return removeTagOnlyTags;
	}
	public void setRemoveTagOnlyTags(String removeTagOnlyTags) {
		this.removeTagOnlyTags = removeTagOnlyTags;
	}
	public String getNodeAttrBlacklist() {
		return nodeAttrBlacklist;
	}
	public void setNodeAttrBlacklist(String nodeAttrBlacklist) {
		this.nodeAttrBlacklist = nodeAttrBlacklist;
	}
	public String getNodeAttrWhitelist() {
		return nodeAttrWhitelist;
	}
	public void setNodeAttrWhitelist(String nodeAttrWhitelist) {
		this.nodeAttrWhitelist = nodeAttrWhitelist;
	}
	public String getScriptKeywords() {
		return scriptKeywords;
	}
	public void setScriptKeywords(String scriptKeywords) {
		this.scriptKeywords = scriptKeywords;
	}
	public String getAllowedStyleProps() {
		return allowedStyleProps;
	}
	public void setAllowedStyleProps(String allowedStyleProps) {
		this.allowedStyleProps = allowedStyleProps;
	}
	public String getTagsWhitelist() {
		return tagsWhitelist;
	}
	public void setTagsWhitelist(String tagsWhitelist) {
		this.tagsWhitelist = tagsWhitelist;
	}
	public String getUrlValidators() {
		return urlValidators;
	}
	public void setUrlValidators(String urlValidators) {
		this.urlValidators = urlValidators;
	}
	public String getForbidAttributes() {
		return forbidAttributes;
	}
	public void setForbidAttributes(String forbidAttributes) {
		this.forbidAttributes = forbidAttributes;
	}
	public String getCustomTagCheckers() {
		return customTagCheckers;
	}
	public void setCustomTagCheckers(String customTagCheckers) {
		this.customTagCheckers = customTagCheckers;
	}
	public String getKeywordsCheckedAttributes() {
		return keywordsCheckedAttributes;
	}
	public void setKeywordsCheckedAttributes(String keywordsCheckedAttributes) {
		this.keywordsCheckedAttributes = keywordsCheckedAttributes;
	}
	public String getAttrAllowValues() {
		return attrAllowValues;
	}
	/**
	 * Stores the text as given, with no trimming or parsing; an empty string and null stay
	 * distinct here.
	 */
	public void setAttrAllowValues(String attrAllowValues) {
		this.attrAllowValues = attrAllowValues;
	}
	
	
	
}
