/*
 * Stores one integer code per field of BaseConfigObject, saying how that field's value is combined
 * with another configuration's value: left alone, added, subtracted or replaced. The codes sit
 * beside the inherited string values, so one object carries both a field's text and its rule. No
 * combining happens here; the class only stores and returns codes through its getters and setters.
 */
package com.netease.security.xssdefender.config.meta;

/**
 * 对立方配置的附加文件配置，描述了每一个配置项的拼接规则<br />
 * 0 none<br />
 * 1 add<br />
 * 2 reduce<br />
 * 3 replace<br />
 */
public class AdditionalConfigObject extends BaseConfigObject{

	//控制两个配置是否拼接或减去
	public static final int TYPE_NONE = 0;
	/**
	 * The setters store whatever int they receive, without checking it against these four codes.
	 */
	public static final int TYPE_ADD = 1;
	public static final int TYPE_SUBTRACT = 2;
	public static final int TYPE_REPLACE = 3;
	
	/**
	 * Each xxxOp field pairs with the inherited String field of the same stem; for example,
	 * tagHandlerOp goes with getTagHandler(). An op that is never set reads 0, which is TYPE_NONE,
	 * because Java zero-initialises int fields.
	 */
	private int tagHandlerOp;
	private int alarmOp;
	private int tagsWhitelistOp;
	private int removeNodeTagsOp;
	private int removeTagOnlyTagsOp;
	private int nodeAttrBlacklistOp;
	private int nodeAttrWhitelistOp;
	private int scriptKeywordsOp;
	private int allowedStylePropsOp;
	private int urlValidatorsOp;
	private int forbidAttributesOp;
	private int customTagCheckersOp;
	private int keywordsCheckedAttributesOp;
	/**
	 * There are fourteen op fields, one for each String field of BaseConfigObject. If a String
	 * field is added there, it has no code here unless a matching op field and accessors are added
	 * too.
	 */
	private int attrAllowValuesOp;
	
	public int getTagHandlerOp() {
		return tagHandlerOp;
	}
	public void setTagHandlerOp(int tagHandlerOp) {
		this.tagHandlerOp = tagHandlerOp;
	}
	public int getAlarmOp() {
		return alarmOp;
	}
	public void setAlarmOp(int alarmOp) {
		this.alarmOp = alarmOp;
	}
	public int getRemoveNodeTagsOp() {
		return removeNodeTagsOp;
	}
	public void setRemoveNodeTagsOp(int removeNodeTagsOp) {
		this.removeNodeTagsOp = removeNodeTagsOp;
	}
	public int getRemoveTagOnlyTagsOp() {
		return removeTagOnlyTagsOp;
	}
	public void setRemoveTagOnlyTagsOp(int removeTagOnlyTagsOp) {
		this.removeTagOnlyTagsOp = removeTagOnlyTagsOp;
	}
	public int getNodeAttrBlacklistOp() {
		return nodeAttrBlacklistOp;
	}
	public void setNodeAttrBlacklistOp(int nodeAttrBlacklistOp) {
		this.nodeAttrBlacklistOp = nodeAttrBlacklistOp;
	}
	public int getNodeAttrWhitelistOp() {
		return nodeAttrWhitelistOp;
	}
	public void setNodeAttrWhitelistOp(int nodeAttrWhitelistOp) {
		this.nodeAttrWhitelistOp = nodeAttrWhitelistOp;
	}
	public int getScriptKeywordsOp() {
		return scriptKeywordsOp;
	}
	public void setScriptKeywordsOp(int scriptKeywordsOp) {
		this.scriptKeywordsOp = scriptKeywordsOp;
	}
	public int getAllowedStylePropsOp() {
		return allowedStylePropsOp;
	}
	public void setAllowedStylePropsOp(int allowedStylePropsOp) {
		this.allowedStylePropsOp = allowedStylePropsOp;
	}
	public int getTagsWhitelistOp() {
		return tagsWhitelistOp;
	}
	public void setTagsWhitelistOp(int tagsWhitelistOp) {
		this.tagsWhitelistOp = tagsWhitelistOp;
	}
	public int getUrlValidatorsOp() {
		return urlValidatorsOp;
	}
	public void setUrlValidatorsOp(int urlValidatorsOp) {
		this.urlValidatorsOp = urlValidatorsOp;
	}
	public int getForbidAttributesOp() {
		return forbidAttributesOp;
	}
	public void setForbidAttributesOp(int forbidAttributesOp) {
		this.forbidAttributesOp = forbidAttributesOp;
	}
	public int getCustomTagCheckersOp() {
		return customTagCheckersOp;
	}
	public void setCustomTagCheckersOp(int customTagCheckersOp) {
		this.customTagCheckersOp = customTagCheckersOp;
	}
	public int getKeywordsCheckedAttributesOp() {
		return keywordsCheckedAttributesOp;
	}
	public void setKeywordsCheckedAttributesOp(int keywordsCheckedAttributesOp) {
		this.keywordsCheckedAttributesOp = keywordsCheckedAttributesOp;
	}
	/**
	 * Like every getter here, this returns the stored code unchanged; a caller that needs a valid
	 * operation must compare it with the TYPE_ constants itself.
	 */
	public int getAttrAllowValuesOp() {
		return attrAllowValuesOp;
	}
	public void setAttrAllowValuesOp(int attrAllowValuesOp) {
		this.attrAllowValuesOp = attrAllowValuesOp;
	}
	
	
}
