package com.netease.security.xssdefender.core;

import com.netease.security.xssdefender.core.meta.HTMLMeta;

/**
 * 主控模块。<br />
 * 分析html文件，包括文法分析和语义分析。<br />
 * 由其他子模块实现。<br />
 */
public class AbstractController {
	
	/**
	 * All three hooks do nothing here; subclasses override only the ones they need.
	 */
	public void init() {
	}
	
	/**
	 * 执行功能
	 * @param htmlMeta
	 */
	public void execute(HTMLMeta htmlMeta){
		//TODO 通过继承，实现很多分析的功能
	}
	
	/**
	 * 用于清空资源，进行一些扫尾工作
	 */
	public void destory() {
	}
	
}
