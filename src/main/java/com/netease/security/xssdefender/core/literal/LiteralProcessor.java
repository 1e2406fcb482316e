/*
 * Contract for one literal step: doProcess changes the given HTMLMeta, and getName labels the step
 * in error logs.
 */
package com.netease.security.xssdefender.core.literal;

import com.netease.security.xssdefender.core.meta.HTMLMeta;

public interface LiteralProcessor {
	public String getName();

	public void doProcess(HTMLMeta htmlMeta);
}
