/*
 * Typed configuration made of two String settings plus Sets of names and Maps from a key to a Set
 * of strings, covering tags, attributes, keywords, style properties and validators. Every
 * collection starts empty, so a fresh instance reads as an empty configuration rather than as
 * nulls. Getters hand out the stored collection itself and setters keep the caller's reference, so
 * changes made on either side are seen by everyone holding that collection.
 */
package com.netease.security.xssdefender.config.meta;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 配置文件所对应的数据对象
 */
public class Configuration {
	/**
	 * tagHandler and alarm start as null, unlike the collection fields, which start empty.
	 */
	private String tagHandler;
	private String alarm;
	/** 默认允许的标签 */
	private Set<String> tagsWhitelist = new HashSet<String>();
	/** 允许有标签，但内容会被删除 */
	private Set<String> removeNodeTags = new HashSet<String>();
	/** 仅删除标签 */
	private Set<String> removeTagOnlyTags = new HashSet<String>();
	/** 节点属性黑名单 */
	private Map<String, Set<String>> nodeAttrBlacklist = new HashMap<String, Set<String>>();
	/** 节点属性白名单 */
	private Map<String, Set<String>> nodeAttrWhitelist = new HashMap<String, Set<String>>();
	/** 脚本关键字模式 */
	private Set<String> scriptKeywords = new HashSet<String>();
	
	/**
	 * An empty default means a check such as contains returns false instead of throwing until
	 * entries are added.
	 */
	private Set<String> allowedStyleProps = new HashSet<String>();
	
	/**
	 * For map-valued fields, a key missing from the map makes HashMap.get return null, not an
	 * empty set, so the result must be checked before it is iterated.
	 */
	private Map<String, Set<String>> urlValidators = new HashMap<String, Set<String>>();
	
	private Set<String> forbidAttributes = new HashSet<String>();
	
	private Map<String, Set<String>> customTagCheckers = new HashMap<String, Set<String>>();
	
	private Set<String> keywordsCheckedAttributes = new HashSet<String>();
	
	private Map<String, Set<String>> attrAllowValues = new HashMap<String, Set<String>>();
	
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
	/**
	 * Returns the live set, not a copy, so adding to it changes this configuration directly.
	 */
	public Set<String> getRemoveNodeTags() {
		return removeNodeTags;
	}
	/**
	 * Keeps the given reference. Passing null replaces the empty default, after which the getter
	 * returns null.
	 */
	public void setRemoveNodeTags(Set<String> removeNodeTags) {
		this.removeNodeTags = removeNodeTags;
	}
	public Set<String> getRemoveTagOnlyTags() {
		return removeTagOnlyTags;
	}
	public void setRemoveTagOnlyTags(Set<String> removeTagOnlyTags) {
		this.removeTagOnlyTags = removeTagOnlyTags;
	}
	public Map<String, Set<String>> getNodeAttrBlacklist() {
		return nodeAttrBlacklist;
	}
	public void setNodeAttrBlacklist(Map<String, Set<String>> nodeAttrBlacklist) {
		this.nodeAttrBlacklist = nodeAttrBlacklist;
	}
	public Map<String, Set<String>> getNodeAttrWhitelist() {
		return nodeAttrWhitelist;
	}
	public void setNodeAttrWhitelist(Map<String, Set<String>> nodeAttrWhitelist) {
		this.nodeAttrWhitelist = nodeAttrWhitelist;
	}
	public Set<String> getScriptKeywords() {
		return scriptKeywords;
	}
	public void setScriptKeywords(Set<String> scriptKeywords) {
		this.scriptKeywords = scriptKeywords;
	}
	public Set<String> getAllowedStyleProps() {
		return allowedStyleProps;
	}
	public void setAllowedStyleProps(Set<String> allowedStyleProps) {
		this.allowedStyleProps = allowedStyleProps;
	}
	public Set<String> getTagsWhitelist() {
		return tagsWhitelist;
	}
	public void setTagsWhitelist(Set<String> tagsWhitelist) {
		this.tagsWhitelist = tagsWhitelist;
	}
	public Map<String, Set<String>> getUrlValidators() {
		return urlValidators;
	}
	public void setUrlValidators(Map<String, Set<String>> urlValidators) {
		this.urlValidators = urlValidators;
	}
	public Set<String> getForbidAttributes() {
		return forbidAttributes;
	}
	public void setForbidAttributes(Set<String> forbidAttributes) {
		this.forbidAttributes = forbidAttributes;
	}
	public Map<String, Set<String>> getCustomTagCheckers() {
		return customTagCheckers;
	}
	public void setCustomTagCheckers(Map<String, Set<String>> customTagCheckers) {
		this.customTagCheckers = customTagCheckers;
	}
	public Set<String> getKeywordsCheckedAttributes() {
		return keywordsCheckedAttributes;
	}
	public void setKeywordsCheckedAttributes(Set<String> keywordsCheckedAttributes) {
		this.keywordsCheckedAttributes = keywordsCheckedAttributes;
	}
	public Map<String, Set<String>> getAttrAllowValues() {
		return attrAllowValues;
	}
	/**
	 * Later changes to the caller's map also show up here, because the map is shared rather than
	 * copied.
	 */
	public void setAttrAllowValues(Map<String, Set<String>> attrAllowValues) {
		this.attrAllowValues = attrAllowValues;
	}
	
	
	
}
