/*
 * Takes the meta's processed HTML, or its original HTML when that is null, and runs it through
 * EncodeUtil.decodeUnicode when it contains "&#". It then applies Utils.escapeHtml unless the type
 * is TYPE_NORMAL_HTML, and stores the result back as the processed HTML.
 */
package com.netease.security.xssdefender.core.literal;

import com.netease.security.xssdefender.core.meta.HTMLMeta;
import com.netease.security.xssdefender.util.EncodeUtil;
import com.netease.security.xssdefender.util.Utils;

import org.apache.log4j.Logger;

public class HTMLFormatter implements LiteralProcessor {

	private static final Logger logger = Logger.getLogger(HTMLFormatter.class);

	private static final String PROCESSOR_NAME = "HTMLFormatter";

	@Override
	public void doProcess(HTMLMeta meta) {
		logger.debug("Literal process [" + PROCESSOR_NAME + "] begin...");
		String content = meta.getProcessedHtml();
		if (content == null) {
			content = meta.getOriginalHtml();
			// When both strings are null, the method returns without writing anything back to the
			// meta.
			if (content == null) {
				return;
			}
		}
		if (content.contains("&#")) {
			content = EncodeUtil.decodeUnicode(content);
		}
		if (meta.getType() != HTMLMeta.TYPE_NORMAL_HTML) {
			content = Utils.escapeHtml(content);
		}

		meta.setProcessedHtml(content);
		logger.debug("Literal process [" + PROCESSOR_NAME + "] finish");
	}

	@Override
	public String getName() {
		return PROCESSOR_NAME;
	}
}
