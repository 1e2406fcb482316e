/*
 * Holds the outcome of one filter call: the processed HTML, whether harmful code was found, and
 * whether processing may have failed.
 */
package com.netease.security.xssdefender.filter;

public class FilterResult{
	
	private String html;
	
	private boolean isHarm;
	
	private boolean mayFailed;

	public String getHtml() {
		return html;
	}

	public void setHtml(String html) {
		this.html = html;
	}

	public boolean isHarm() {
		return isHarm;
	}

	public void setHarm(boolean isHarm) {
		this.isHarm = isHarm;
	}

	public boolean isMayFailed() {
		return mayFailed;
	}

	public void setMayFailed(boolean mayFailed) {
		this.mayFailed = mayFailed;
	}
}
