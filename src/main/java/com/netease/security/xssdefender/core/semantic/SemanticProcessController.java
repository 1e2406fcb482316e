/*
 * Runs each registered SemanticProcessor's process method in list order on one HTMLMeta. When a
 * processor throws, it is logged and skipped, and the meta's mayFailed flag is set to true.
 */
package com.netease.security.xssdefender.core.semantic;

import com.netease.security.xssdefender.core.AbstractController;
import com.netease.security.xssdefender.core.meta.HTMLMeta;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class SemanticProcessController extends AbstractController {
	private static final Logger logger = Logger.getLogger(SemanticProcessController.class);
	private List<SemanticProcessor> processors;

	@Override
	public void execute(HTMLMeta meta) {
		if (meta == null) {
			return;
		}
		SemanticProcessor processor = null;
		// A null meta returns before this point. Otherwise processors must be set or added first,
		// or size() throws a NullPointerException.
		int len = this.processors.size();
		for (int i = 0; i < len; i++) {
			try {
				processor = this.processors.get(i);
				processor.process(meta);
			} catch (Throwable e) {
				logger.error("process[" + processor.getName() + "]: a exception occured, skip this step of process");
				meta.setMayFailed(true);
				e.printStackTrace();
			}
		}
	}

	public void addProcessor(SemanticProcessor processor) {
		if (this.processors == null) {
			this.processors = new ArrayList<SemanticProcessor>();
		}
		this.processors.add(processor);
	}

	/**
	 * Keeps the given list itself, so a later addProcessor call appends to it.
	 */
	public void setProcessors(List<SemanticProcessor> processors) {
		this.processors = processors;
	}

}
