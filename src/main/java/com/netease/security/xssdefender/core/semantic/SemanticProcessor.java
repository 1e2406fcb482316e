/*
 * Contract for a semantic step. The controller here calls only process and getName.
 */
package com.netease.security.xssdefender.core.semantic;

import com.netease.security.xssdefender.config.meta.Configuration;
import com.netease.security.xssdefender.core.meta.HTMLMeta;

public interface SemanticProcessor {
	public void init();

	public String getName();

	public void process(HTMLMeta htmlMeta);

	public void refreshConfiguration(Configuration config);
}
