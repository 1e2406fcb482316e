/*
 * Runs one analysis of the given text on its own thread and copies the harm flag, processed HTML
 * and may-failed flag into the caller's FilterResult, so the caller can wait with a time limit.
 */
package com.netease.security.xssdefender.filter;

import com.netease.security.xssdefender.core.HTMLAnalyzer;
import com.netease.security.xssdefender.core.meta.HTMLMeta;

class CounterThread extends Thread {
	
	private String html;
	private int type;

	private HTMLAnalyzer analyzer;
	
	private FilterResult result; 
	
	public CounterThread(String html, int type, HTMLAnalyzer analyzer, FilterResult result) {
		this.html = html;
		this.type = type;
		this.analyzer = analyzer;
		this.result = result;
	}
	
	public void run() {
		// If analysis throws, the thread ends before any setter runs, and the result keeps its
		// defaults.
		HTMLMeta meta = this.analyzer.analysis(html, type);
		this.result.setHarm(meta.isHasHarmCode());
		this.result.setHtml(meta.getProcessedHtml());
		this.result.setMayFailed(meta.isMayFailed());
	}
	
	public FilterResult getResult() {
		return this.result;
	}
}
