/*
 * Runs HTML text through a two-stage pipeline. First a literal controller runs, holding an
 * HTMLFormatter; then a semantic controller runs, holding a SemanticProcessorImpl. Each call wraps
 * the input in a new HTMLMeta that carries the type and encoding, and the controllers act on that
 * shared meta, which is returned as the result. Blank input returns at once with no processor run,
 * and the plain-text type stops after the literal stage. The setters can swap either controller,
 * and a swap replaces the processors the constructors installed.
 */
package com.netease.security.xssdefender.core;

import com.netease.security.xssdefender.config.exception.IllegalConfigurationException;
import com.netease.security.xssdefender.core.literal.HTMLFormatter;
import com.netease.security.xssdefender.core.literal.LiteralProcessController;
import com.netease.security.xssdefender.core.meta.HTMLMeta;
import com.netease.security.xssdefender.core.semantic.SemanticProcessController;
import com.netease.security.xssdefender.core.semantic.SemanticProcessor;
import com.netease.security.xssdefender.core.semantic.jsoup.SemanticProcessorImpl;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * 分析器，分析html文件<br />
 * <br />
 * <b>如果继承本类，需要按编号实现以下功能</b><br />
 * 1. 首先实现<code>this.literalProcessController</code>控制器<br />
 * 2. 之后实现<code>this.semanticProcessController</code>控制器<br />
 * 注：控制器内需要增加自己的语义处理、文法处理器，并提供自己植入到控制器的方法。<br />
 */
public class HTMLAnalyzer {
	private static final Logger logger = Logger.getLogger(HTMLAnalyzer.class);
	/** 文法分析控制器 */
	private LiteralProcessController literalProcessController;
	/** 语义分析控制器 */
	private SemanticProcessController semanticProcessController;


	/** 默认编码 */
	private String defaultEncoding = "UTF-8";

	/**
	 * Uses the processor's default configuration. init() runs before the processor is registered,
	 * so the controller only ever holds an initialised processor. Configuration failures surface
	 * as IllegalConfigurationException.
	 */
	public HTMLAnalyzer() throws IllegalConfigurationException {
		this.literalProcessController = new LiteralProcessController();
		this.literalProcessController.addProcessor(new HTMLFormatter());

		this.semanticProcessController = new SemanticProcessController();
		SemanticProcessor semanticProcessor = new SemanticProcessorImpl();
		semanticProcessor.init();
		this.semanticProcessController.addProcessor(semanticProcessor);
	}


	/**
	 * Same pipeline, but the semantic processor is built from the given file and name. Any failure
	 * from that constructor or from init() propagates as Exception.
	 */
	public HTMLAnalyzer(String file, String name) throws Exception {
		this.literalProcessController = new LiteralProcessController();
		this.literalProcessController.addProcessor(new HTMLFormatter());

		this.semanticProcessController = new SemanticProcessController();

		SemanticProcessor semanticProcessor = new SemanticProcessorImpl(file, name);
		semanticProcessor.init();
		this.semanticProcessController.addProcessor(semanticProcessor);

	}
	/**
	 * Reads defaultEncoding at call time, so an earlier setDefaultEncoding call affects this
	 * overload.
	 */
	public HTMLMeta analysis(String htmlContent) {
		// Normal HTML runs both the text and the semantic stage.
		return analysis(htmlContent, HTMLMeta.TYPE_NORMAL_HTML, defaultEncoding);
	}

	/**
	 * 分析html内容,返回<code>HTMLMeta</code>对象
	 * @param htmlContent 字符串，html文本
	 * @param type 清洗类型（1 为正则分析，只运行文法处理器）
	 * @return {@link HTMLMeta} 分析后html，用于获得清洗结果
	 */
	public HTMLMeta analysis(String htmlContent, int type) {
		// Any type other than plain text goes on to the semantic stage.
		return analysis(htmlContent, type, defaultEncoding);
	}

	/**
	 * 分析html内容,返回<code>HTMLMeta</code>对象
	 * @param htmlContent 字符串，html文本
	 * @param type 清洗类型（1 为正则分析，只运行文法处理器）
	 * @param encoding 编码
	 * @return {@link HTMLMeta} 分析后html，用于获得清洗结果
	 */
	public HTMLMeta analysis(String htmlContent, int type, String encoding) {
		logger.debug("start to analysis...\n  original html content: ");
		long begin = System.currentTimeMillis();
		logger.debug(htmlContent);
		HTMLMeta meta = new HTMLMeta(htmlContent, encoding);
		// The type is set before the blank check, so even an early return carries the requested
		// type.
		meta.setType(type);
		// StringUtils.isBlank is true for null, "" and whitespace-only text such as "  ". In those
		// cases the meta is returned without running either stage, and no timing is logged.
		if (StringUtils.isBlank(htmlContent)) {
			return meta;
		}
		/* 运行各文法处理器 */
		this.literalProcessController.execute(meta);
		/* 对于正则分析，不需要运行语义处理器 */
		if(type == HTMLMeta.TYPE_PLAIN_TEXT){
			// The plain-text path returns here, before the timing line, so only full runs log
			// their duration.
			return meta;
		}
		/* 运行语义处理器 */
		this.semanticProcessController.execute(meta);
		// Elapsed time covers both stages in milliseconds; for example, begin 1000 and end 1012
		// logs [12]ms.
		logger.debug("analysis finished! takes [" + (System.currentTimeMillis() - begin) + "]ms");
		return meta;
	}

	/**
	 * Replacing the controller drops the HTMLFormatter the constructor added, unless the new
	 * controller contains its own processors.
	 */
	public void setLiteralProcessController(LiteralProcessController literalProcessController) {
		this.literalProcessController = literalProcessController;
	}

	public void setSemanticProcessController(SemanticProcessController semanticProcessController) {
		this.semanticProcessController = semanticProcessController;
	}

	/**
	 * Affects only later calls of the one- and two-argument analysis methods; the value is passed
	 * straight into HTMLMeta without being checked.
	 */
	public void setDefaultEncoding(String defaultEncoding) {
		this.defaultEncoding = defaultEncoding;
	}

}
