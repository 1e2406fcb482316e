/*
 * Runs each registered LiteralProcessor in list order on one HTMLMeta, so each processor sees what
 * earlier ones stored in it. A processor that throws is logged and skipped, and the loop goes on
 * to the next one.
 */
package com.netease.security.xssdefender.core.literal;

import com.netease.security.xssdefender.core.AbstractController;
import com.netease.security.xssdefender.core.meta.HTMLMeta;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class LiteralProcessController extends AbstractController {
	private static final Logger logger = Logger.getLogger(LiteralProcessController.class);
	private List<LiteralProcessor> processors;

	@Override
	public void execute(HTMLMeta htmlMeta) {
		if (htmlMeta == null) {
			return;
		}
		LiteralProcessor processor = null;
		// Call setProcessors or addProcessor before execute, or size() throws a
		// NullPointerException. The length is read once, before the loop starts.
		int len = this.processors.size();
		for (int i = 0; i < len; i++) {
			try {
				processor = this.processors.get(i);
				processor.doProcess(htmlMeta);
			} catch (Throwable e) {
				logger.error("Processor[" + processor.getName() + "]: exception occured, skip this step of process");
				e.printStackTrace();
				logger.debug(htmlMeta.getSource());
			}
		}
	}

	public void addProcessor(LiteralProcessor processor) {
		if (this.processors == null) {
			this.processors = new ArrayList<LiteralProcessor>();
		}
		this.processors.add(processor);
	}

	/**
	 * Keeps the given list itself, so a later addProcessor call appends to this same list.
	 */
	public void setProcessors(List<LiteralProcessor> processors) {
		this.processors = processors;
	}
}
