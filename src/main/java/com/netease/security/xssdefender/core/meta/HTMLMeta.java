/*
 * Mutable holder for one piece of input as it passes through the processing steps. It carries the
 * original and processed HTML, the charset, a TYPE_ code, result flags, and a jericho Source and
 * OutputDocument. Steps read processedHtml and overwrite it. SemanticProcessController sets
 * mayFailed when one of its processors throws.
 */
package com.netease.security.xssdefender.core.meta;

import net.htmlparser.jericho.OutputDocument;
import net.htmlparser.jericho.Source;

public class HTMLMeta {
	/**
	 * <p>
	 * 普通的html
	 * </p>
	 */
	public static final int TYPE_NORMAL_HTML = 0;
	/**
	 * <p>
	 * 普通的文本,没有标签
	 * </p>
	 */
	public static final int TYPE_PLAIN_TEXT = 1;
	/**
	 * <p>
	 * html的属性:url. eg: src="http://xxxx"
	 * </p>
	 */
	public static final int TYPE_ATTRIBUTE_URL = 2;
	/**
	 * <p>
	 * html的属性: style. eg: style="color: red"
	 * </p>
	 */
	public static final int TYPE_ATTRIBUTE_STYLE = 3;
	/**
	 * <p>
	 * html的属性:其他. eg: src="aaa", width="32"
	 * </p>
	 */
	public static final int TYPE_ATTRIBUTE_OTHER = 4;

	private static final String DEFAULT_CHARSET = "UTF-8";

	/**
	 * Holds one of the TYPE_ codes. It is 0 (TYPE_NORMAL_HTML) unless setType is called, so by
	 * default HTMLFormatter skips escaping.
	 */
	private int type;

	private String originalHtml;
	/**
	 * The string constructors set this equal to originalHtml. HTMLFormatter falls back to
	 * originalHtml only when this is null.
	 */
	private String processedHtml;
	private String charset;
	private boolean hasHarmCode = false;
	private boolean mayFailed = false;

	private int tagCountByRege;

	private Source source;
	private OutputDocument outputDocument;

	/**
	 * Both HTML strings start empty rather than null, so HTMLFormatter processes an empty string
	 * instead of returning early.
	 */
	public HTMLMeta() {
		this.originalHtml = "";
		this.processedHtml = "";
		this.charset = DEFAULT_CHARSET;
	}

	public HTMLMeta(String htmlContent) {
		this.originalHtml = htmlContent;
		this.processedHtml = htmlContent;
		this.charset = DEFAULT_CHARSET; // 设置默认值
	}

	/**
	 * The encoding is stored as given, so passing null leaves charset null instead of UTF-8.
	 */
	public HTMLMeta(String htmlContent, String encoding) {
		this.originalHtml = htmlContent;
		this.processedHtml = htmlContent;
		this.charset = encoding;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getOriginalHtml() {
		return originalHtml;
	}

	public void setOriginalHtml(String originalHtml) {
		this.originalHtml = originalHtml;
	}

	public String getProcessedHtml() {
		return processedHtml;
	}

	public void setProcessedHtml(String processedHtml) {
		this.processedHtml = processedHtml;
	}

	public boolean isHasHarmCode() {
		return hasHarmCode;
	}

	public void setHasHarmCode(boolean hasHarmCode) {
		this.hasHarmCode = hasHarmCode;
	}

	public String getCharset() {
		return charset;
	}

	public void setCharset(String charset) {
		this.charset = charset;
	}

	public OutputDocument getOutputDocument() {
		return outputDocument;
	}

	public void setOutputDocument(OutputDocument outputDocument) {
		this.outputDocument = outputDocument;
	}

	public Source getSource() {
		return source;
	}

	public void setSource(Source source) {
		this.source = source;
	}

	public int getTagCountByRege() {
		return tagCountByRege;
	}

	public void setTagCountByRege(int tagCountByRege) {
		this.tagCountByRege = tagCountByRege;
	}

	public boolean isMayFailed() {
		return mayFailed;
	}

	public void setMayFailed(boolean mayFailed) {
		this.mayFailed = mayFailed;
	}
}
