package com.netease.security.xssdefender.core;

import org.apache.log4j.Logger;

/**
 * 报警程序实现语义分析与正则分析不符合的，进行的报警
 */
public class Alarm {

	private static final Logger logger = Logger.getLogger(Alarm.class);
	
	/**
	 * 使用语义分析，获得的编码长度与正则分析不一致的时候，调用的方法。<br />
	 * 可用这个策略，检验正则分析引擎是否正确的处理了编码（比如unicode字符）。
	 * @param content xss攻击代码
	 * @param regeCount 正则模块解析的结果个数
	 * @param semanticCount 语义模块解析的结果个数
	 */
	public void semanticAnalyiseAbnormal(String content, int regeCount, int semanticCount) {
		// Logged at debug level only, so a mismatch is invisible unless debug logging is on for
		// this class.
		logger.debug("parse html failed! source is: " + content + "\n\t" +
				"count by regex is " + regeCount + " and count by semantic is " + semanticCount);
	}
}
