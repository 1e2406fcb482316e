/*
 * Caches one XSSFilter per config key, so callers with the same config reuse one analyzer instead
 * of building a new one.
 */
package com.netease.security.xssdefender.filter;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class XSSFilterWrapper {
	private static Map<String, XSSFilter> filters = new HashMap<String, XSSFilter>();
	private static Object lock = new Object();
	
	public static XSSFilter getFilter(String configFile, String xssType) throws Exception {
		XSSFilter filter = null;
		String key = "";
		if(xssType == null){
			xssType = "";
		}
		// A blank configFile maps to "default" whatever xssType is; otherwise configFile "a.xml"
		// with null xssType gives key "a.xml_".
		if( StringUtils.isBlank(configFile) )
			key = "default";
		else
			key = configFile + "_" + xssType;
			
		// The check and insert share one lock, so concurrent callers get one instance per key; a
		// failing constructor stores nothing.
		synchronized(lock) {
			if(filters.containsKey(key)){
				filter = filters.get(key);
			}else{
				filter = new XSSFilter(configFile, xssType);
				filters.put(key, filter);
			}
		}
		
		return filter;
	}
}
