/*
 * Sanitizes text for a given context (HTML, plain text or attribute kind) by running a shared
 * HTMLAnalyzer on a worker thread and waiting a bounded time. Each filter call makes a fresh
 * FilterResult and CounterThread, so calls share only the analyzer. The shorter overloads fill in
 * TYPE_NORMAL_HTML and the default timeout.
 */
package com.netease.security.xssdefender.filter;

import com.netease.security.xssdefender.core.HTMLAnalyzer;
import com.netease.security.xssdefender.filter.exception.TimeoutException;

public class XSSFilter {
	
	public static final int TYPE_NORMAL_HTML = 0;
	public static final int TYPE_PLAIN_TEXT = 1;
	public static final int TYPE_ATTRIBUTE_URL = 2;
	public static final int TYPE_ATTRIBUTE_STYLE = 3;
	public static final int TYPE_ATTRIBUTE_OTHER = 4;
	
	/**
	 * Milliseconds, as passed to Thread.join.
	 */
	private static final long DEFAULT_TIMEOUT = 2000;
	private HTMLAnalyzer analyzer;
	
	public XSSFilter() throws Exception {
		try{
			this.analyzer = new HTMLAnalyzer();
		}catch(Exception e){
			e.printStackTrace();
			throw e;
		}
	}
	
	public XSSFilter(String configFile, String xssType) throws Exception {
		try{
			this.analyzer = new HTMLAnalyzer(configFile, xssType);
		}catch(Exception e){
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
	 * Returns the result only once the worker has finished; join gives the caller a view of the
	 * fields the worker set.
	 */
	public FilterResult filter(String html, int type, long timeout) 
	throws InterruptedException, TimeoutException {
		FilterResult result = new FilterResult();
		CounterThread thread = new CounterThread(html, type, this.analyzer, result);
		thread.start();
		try{
			// Per Thread.join, a timeout of 0 waits without limit and a negative one throws
			// IllegalArgumentException.
			thread.join(timeout);
		}catch(InterruptedException e){
			thread.interrupt();
			throw e;
		}
		// timeout
		if(thread.isAlive()){
			thread.interrupt();
			throw new TimeoutException("XSS filter timeouted!");
		}
		return result;
	}
	
	public FilterResult filter(String html, int type) throws InterruptedException, TimeoutException {
		return this.filter(html, type, DEFAULT_TIMEOUT);
	}
	
	public String getFilteredHTML(String html, int type) throws InterruptedException, TimeoutException {
		return this.getFilteredHTML(html, type, DEFAULT_TIMEOUT);
	}
	
	public String getFilteredHTML(String html, int type, long timeout) throws InterruptedException, TimeoutException{
		FilterResult result = this.filter(html, type, timeout);
		return result.getHtml();
	}
	
	public String getFilteredHTML(String html) throws InterruptedException, TimeoutException{
		return this.getFilteredHTML(html, TYPE_NORMAL_HTML, DEFAULT_TIMEOUT);
	}
}
