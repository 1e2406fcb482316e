/*
 * Cleans an HTML fragment held in an HTMLMeta. It parses the fragment with Jericho, walks every
 * start tag, and hands each removal or rewrite to a pluggable TagHandler that edits an
 * OutputDocument. init() must run before process(): it loads the handler, the alarm and every rule
 * set from the Configuration resolved at construction, and it instantiates custom tag checkers by
 * class name. process() reparses the rewritten text and repeats until a pass changes nothing, so
 * rewrites that produce new markup are checked again. Attribute values go through checkAttribute,
 * which combines allowed-value lists, URL validation, style filtering and script-keyword checks.
 */
package com.netease.security.xssdefender.core.semantic.jericho;

import com.netease.security.xssdefender.config.ConfigurationManager;
import com.netease.security.xssdefender.config.ConfigurationManagerImpl;
import com.netease.security.xssdefender.config.exception.IllegalConfigurationException;
import com.netease.security.xssdefender.config.meta.Configuration;
import com.netease.security.xssdefender.core.Alarm;
import com.netease.security.xssdefender.core.meta.HTMLMeta;
import com.netease.security.xssdefender.core.semantic.SemanticProcessor;
import com.netease.security.xssdefender.util.EncodeUtil;
import com.netease.security.xssdefender.util.FullCharConverter;
import com.netease.security.xssdefender.util.Utils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.htmlparser.jericho.Attribute;
import net.htmlparser.jericho.Attributes;
import net.htmlparser.jericho.OutputDocument;
import net.htmlparser.jericho.Source;
import net.htmlparser.jericho.StartTag;
import net.htmlparser.jericho.StartTagType;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class SemanticProcessorImpl implements SemanticProcessor {
	private static final Logger logger = Logger.getLogger(SemanticProcessorImpl.class);

	private static final String PROCESSOR_NAME = "DefaultSemanticProcessor";

	private ConfigurationManager configManager;
	private Configuration config;
	private Alarm alarm;

	private Set<String> tagsWhitelist;
	// 可以将tag连同其内容删除的标签
	private Set<String> removeNodeTags;
	// 仅仅将tag删除（而保留其内容）的标签
	private Set<String> removeTagOnlyTags;
	// 节点属性黑名单
	private Map<String, Set<String>> nodeAttrBlacklist;
	// 节点属性白名单
	private Map<String, Set<String>> nodeAttrWhitelist;
	// 禁止的任何节点属性
	private Set<String> forbidAttributes;
	// style允许的属性名
	private Set<String> allowedStyleProps;
	// 检测URL的正则
	private Map<String, Set<String>> urlValidators;
	private Map<String, Set<String>> customTagCheckers;
	private Set<String> scriptKeywords;
	/**
	 * Maps a tag name to checker instances that init builds from customTagCheckers; a class that
	 * fails to load is logged and skipped, so a set may be empty.
	 */
	private Map<String, Set<CustomTagChecker>> tagCheckers;
	private Set<String> keywordsCheckedAttributes;
	/**
	 * Maps an attribute name to the only values it may hold, compared after trimming and
	 * lowercasing; any other value removes the attribute.
	 */
	private Map<String, Set<String>> attrAllowValues;

	private TagHandler tagHandler;

	public SemanticProcessorImpl() throws IllegalConfigurationException {
		this(new ConfigurationManagerImpl(), null, null);
	}

	public SemanticProcessorImpl(String addFile, String name) throws IllegalConfigurationException {
		this(new ConfigurationManagerImpl(), addFile, name);
	}

	/**
	 * The configuration is resolved here, but no rule field or handler is set until init() runs,
	 * so process() needs init() first.
	 */
	public SemanticProcessorImpl(ConfigurationManager manager, String addFile, String name)
			throws IllegalConfigurationException {
		this.configManager = manager;
		this.config = this.configManager.getConfiguration(addFile, name);
	}

	@Override
	public void init() {
		if (!StringUtils.isBlank(config.getTagHandler())) {
			try {
				// A handler class that cannot be loaded or instantiated is only printed, and the
				// NodeFilter fallback below applies.
				tagHandler = (TagHandler) Class.forName(config.getTagHandler()).newInstance();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// init never resets tagHandler, so on a refresh with a blank or failing class name the
		// previous handler stays in use; alarm behaves the same way.
		if (tagHandler == null) {
			tagHandler = new NodeFilter();
		}
		if (!StringUtils.isBlank(config.getAlarm())) {
			try {
				alarm = (Alarm) Class.forName(config.getAlarm()).newInstance();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (alarm == null) {
			alarm = new Alarm();
		}
		this.removeNodeTags = config.getRemoveNodeTags();
		this.removeTagOnlyTags = config.getRemoveTagOnlyTags();

		this.nodeAttrBlacklist = config.getNodeAttrBlacklist();
		this.nodeAttrWhitelist = config.getNodeAttrWhitelist();
		this.allowedStyleProps = config.getAllowedStyleProps();

		this.tagsWhitelist = config.getTagsWhitelist();
		this.urlValidators = config.getUrlValidators();

		this.forbidAttributes = config.getForbidAttributes();

		this.customTagCheckers = config.getCustomTagCheckers();
		this.tagCheckers = new HashMap<String, Set<CustomTagChecker>>();

		this.scriptKeywords = config.getScriptKeywords();

		this.keywordsCheckedAttributes = config.getKeywordsCheckedAttributes();

		this.attrAllowValues = config.getAttrAllowValues();

		// customTagCheckers must be non-null here; each tag's set is rebuilt from scratch on every
		// init.
		for (String tag : customTagCheckers.keySet()) {
			Set<String> clazzes = customTagCheckers.get(tag);
			Set<CustomTagChecker> checkers = new HashSet<CustomTagChecker>();
			for (String clazz : clazzes) {
				try {
					CustomTagChecker checker = (CustomTagChecker) Class.forName(clazz).newInstance();
					checkers.add(checker);
				} catch (Exception e) {
					logger.error("fail to load custom tag checker [" + clazz + "]");
				}
			}
			tagCheckers.put(tag, checkers);
		}
	}

	@Override
	public String getName() {
		return PROCESSOR_NAME;
	}

	@Override
	public void process(HTMLMeta meta) {
		logger.debug("DefaultSemanticProcessor start...");

		if (meta == null) {
			return;
		}
		// The handler is initialised once per process call, not per pass, and is cleaned up only
		// after the loop ends.
		tagHandler.init();
		String odTemp = "";
		int loopCount = 0;
		OutputDocument od = null;
		// Each pass reparses the current processed HTML, and odTemp holds that pass's unmodified
		// text. The loop stops once a pass leaves the text equal to odTemp, or after the fifth
		// pass, so markup formed by joining fragments left around a removed tag is caught on the
		// next pass.
		do {
			loopCount = loopCount + 1;
			Source source = new Source(meta.getProcessedHtml());
			meta.setSource(source);
			od = new OutputDocument(source);
			odTemp = od.toString();
			meta.setOutputDocument(od);
			// The full sequential parse must come before getAllStartTags so the tag list reflects
			// a complete parse.
			source.fullSequentialParse();
			// 获取所有的startTag开始标签
			List<StartTag> tags = source.getAllStartTags();
			// If a regex count found more tags than the parser did, the alarm fires and the meta
			// is marked as possibly failed, but processing still continues.
			if (tags.size() < meta.getTagCountByRege()) {
				alarm.semanticAnalyiseAbnormal(meta.getProcessedHtml(), meta.getTagCountByRege(), tags.size());
				meta.setMayFailed(true);
			}
			boolean isHarm = false;

			// 非普通HTML片段：有标签则全部去掉标签，否则按URL或style内容处理
			if (meta.getType() != HTMLMeta.TYPE_NORMAL_HTML) {
				if (tags.size() > 0) {
					for (StartTag tag : tags) {
						tagHandler.handleSuspectTag(tag, od, TagHandler.TAG_TYPE_REMOVE_TAG_ONLY, null);
					}
					isHarm = true;
				} else {
					switch (meta.getType()) {
					case HTMLMeta.TYPE_ATTRIBUTE_URL: {
						// Passing null as the tag means only a validator set stored under a null
						// key, or else the "default" set, applies.
						String newURL = processAttributeURLValue(null, od.toString());
						if (!newURL.equalsIgnoreCase(od.toString())) {
							od.replace(source, newURL);
							isHarm = true;
						}
						break;
					}
					case HTMLMeta.TYPE_ATTRIBUTE_STYLE: {
						String newValue = this.stripStyleProperties(od.toString());
						if (!newValue.equalsIgnoreCase(od.toString())) {
							od.replace(source, newValue);
							isHarm = true;
						}
						break;
					}
					default:
						logger.warn("unknown type");
						break;
					}
				}
			}

			// An empty tag whitelist turns whitelisting off, so every tag name proceeds to the
			// checks below.
			boolean useTagsWhitelist = this.tagsWhitelist.size() > 0;
			for (int i = 0, len = tags.size(); i < len; i++) {
				StartTag startTag = tags.get(i);
				StartTagType type = startTag.getStartTagType();
				// handleAllTag sees every start tag, including comments and non-standard ones,
				// before any rule is applied.
				tagHandler.handleAllTag(startTag, od);
				if (type == StartTagType.NORMAL) {
					String tagName = startTag.getName().toLowerCase();
					// The checks run in a fixed order, and the first match wins: whitelist miss,
					// remove-node, remove-tag-only, attribute blacklist, attribute whitelist, then
					// the general case. A tag in both removeNodeTags and nodeAttrBlacklist is
					// therefore removed with its content.
					if (useTagsWhitelist && !this.tagsWhitelist.contains(tagName)) {
						tagHandler.handleSuspectTag(startTag, od, TagHandler.TAG_TYPE_REMOVE_TAG_ONLY, null);
						isHarm = true;
					} else if (removeNodeTags.contains(tagName)) {
						tagHandler.handleSuspectTag(startTag, od, TagHandler.TAG_TYPE_REMOVE_NODE, null);
						isHarm = true;
					} else if (removeTagOnlyTags.contains(tagName)) {
						tagHandler.handleSuspectTag(startTag, od, TagHandler.TAG_TYPE_REMOVE_TAG_ONLY, null);
						isHarm = true;
					} else if (nodeAttrBlacklist.containsKey(tagName)) {
						Set<String> attrsBlacklist = nodeAttrBlacklist.get(tagName);
						Attributes attributes = startTag.getAttributes();
						Iterator<Attribute> it = attributes.iterator();
						Attribute attribute = null;
						Set<String> removeAttrs = new HashSet<String>();
						while (it.hasNext()) {
							attribute = it.next();
							String attrName = attribute.getName();
							// In every branch, forbidden attributes are collected first and skip
							// all further checks.
							if (isForbidAttribute(attrName.toLowerCase())) {
								removeAttrs.add(attrName);
								continue;
							}
							if (attrsBlacklist.contains(attrName.toLowerCase())) {
								removeAttrs.add(attrName);
							} else {
								// 进一步检测属性
								// 对href和src属性进行校验
								if (checkAttribute(startTag, attribute, od)) {
									isHarm = true;
								}
							}
						}
						if (removeAttrs.size() > 0) {
							// Offending attributes are gathered and handed to the handler in one
							// call rather than one by one.
							tagHandler.handleSuspectTag(startTag, od, TagHandler.TAG_TYPE_BLACKLIST, removeAttrs);
							isHarm = true;
						}
					} else if (nodeAttrWhitelist.containsKey(tagName)) {
						Set<String> attrsWhite = nodeAttrWhitelist.get(tagName);
						Attributes attributes = startTag.getAttributes();
						Iterator<Attribute> it = attributes.iterator();
						Attribute attribute = null;
						Set<String> removeAttrs = new HashSet<String>();
						while (it.hasNext()) {
							attribute = it.next();
							String attrName = attribute.getName();
							if (isForbidAttribute(attrName.toLowerCase())) {
								removeAttrs.add(attrName);
								continue;
							}
							if (attrsWhite.contains(attrName.toLowerCase())) {
								if (checkAttribute(startTag, attribute, od)) {
									isHarm = true;
								}
							} else {
								// Any attribute outside the tag's whitelist is removed, whatever
								// its value.
								removeAttrs.add(attrName);
							}
						}
						if (removeAttrs.size() > 0) {
							tagHandler.handleSuspectTag(startTag, od, TagHandler.TAG_TYPE_WHITELIST, removeAttrs);
							isHarm = true;
						}
					} else {
						Attributes attributes = startTag.getAttributes();
						Iterator<Attribute> it = attributes.iterator();
						Attribute attribute = null;
						Set<String> removeAttrs = new HashSet<String>();
						while (it.hasNext()) {
							attribute = it.next();
							if (isForbidAttribute(attribute.getName().toLowerCase())) {
								removeAttrs.add(attribute.getName());
								continue;
							}
							if (checkAttribute(startTag, attribute, od)) {
								isHarm = true;
							}
						}
						if (removeAttrs.size() > 0) {
							tagHandler.handleSuspectTag(startTag, od, TagHandler.TAG_TYPE_FORBID_ATTRIBUTE, removeAttrs);
							isHarm = true;
						}
					}

					// 自定义的tag处理逻辑
					if (tagCheckers.containsKey(tagName)) {
						Set<CustomTagChecker> checkers = tagCheckers.get(tagName);
						for (CustomTagChecker checker : checkers) {
							if (checker.check(startTag, od)) {
								isHarm = true;
							}
						}
					}
				} else {
					// Non-normal start tags such as declarations or processing instructions are
					// flagged; only comments, whose name Jericho reports as "!--", pass.
					if (!startTag.getName().equals("!--")) {
						tagHandler.handleSuspectTag(startTag, od, TagHandler.TAG_TYPE_NOT_STANDARD, null);
						isHarm = true;
					}
				}
			}
			//未检测到tag则对html进行转义
			if (tags.size() == 0) {
				String content = Utils.escapeHtml(od.toString());
				if (!content.equalsIgnoreCase(od.toString())) {
					isHarm = true;
					od = new OutputDocument(new Source(content));
				}
			}
			if (isHarm) {
				meta.setHasHarmCode(true);
			}
			// The processed HTML is updated on every pass and feeds the next pass's parse.
			meta.setProcessedHtml(od.toString());
		} while (!od.toString().equals(odTemp) && loopCount < 5);
		// 清空TagHandler数据，准备进行下次unit处理
		tagHandler.cleanup();
	}

	private boolean isForbidAttribute(String attribute) {
		if (StringUtils.isBlank(attribute)) {
			return false;
		}
		attribute = attribute.toLowerCase().trim();
		for (String attr : forbidAttributes) {
			if (attr.startsWith("/") && attr.endsWith("/")) {
				if (attribute.matches(attr.substring(1, attr.length() - 1))) {
					return true;
				}
			} else {
				if (attribute.equalsIgnoreCase(attr)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Returns true when it asked the handler to rewrite or remove something. The value is trimmed
	 * and lowercased, so every comparison below ignores case. The allowed-value check returns
	 * early, then a blank value returns false, and then the URL, style and keyword checks run in
	 * turn.
	 */
	private boolean checkAttribute(StartTag tag, Attribute attribute, OutputDocument od) {
		String name = attribute.getName().toLowerCase();
		String value = StringUtils.trimToEmpty(attribute.getValue()).toLowerCase();
		tagHandler.handleAllAttribute(attribute, od);
		Set<String> allowValues = attrAllowValues.get(name);
		if (allowValues != null) {
			// This check runs before the blank test, so a blank value missing from an allowed set
			// is still removed.
			if (!allowValues.contains(value)) {
				tagHandler.handleSuspectAttribute(attribute, od, tag, null,
						TagHandler.ATTR_TYPE_REMOVE_ATTRIBUTE);
				return true;
			}
		}
		boolean isHarm = false;
		if (StringUtils.isBlank(value)) {
			return false;
		}
		if ("src".equalsIgnoreCase(name) || "href".equalsIgnoreCase(name) || "dynsrc".equalsIgnoreCase(name)
				|| "lowsrc".equalsIgnoreCase(name)) {
			String newValue = processAttributeURLValue(tag.getName(), value);
			if (!newValue.equalsIgnoreCase(value)) {
				// An empty result means the URL was rejected, and the handler is asked to drop the
				// tag but keep its content.
				if (StringUtils.isBlank(newValue)) {
					tagHandler.handleSuspectAttribute(attribute, od, tag, newValue,
							TagHandler.ATTR_TYPE_REMOVE_TAG_ONLY);
				} else {
					value = newValue;
					tagHandler.handleSuspectAttribute(attribute, od, tag, attribute.getValue().trim(),
							TagHandler.ATTR_TYPE_REPLACE);
				}
				isHarm = true;
			}
		}
		if ("style".equalsIgnoreCase(name)) {
			String newValue = stripStyleProperties(value);
			if (!newValue.equalsIgnoreCase(value)) {
				tagHandler.handleSuspectAttribute(attribute, od, tag, newValue, TagHandler.ATTR_TYPE_REPLACE);
				isHarm = true;
			}
		}
		// After a URL rewrite, value may already hold the escaped URL, so the keyword test sees
		// that text.
		if (keywordsCheckedAttributes.contains(name)) {
			if (this.checkKeywords(value)) {
				tagHandler.handleSuspectAttribute(attribute, od, tag, "", TagHandler.ATTR_TYPE_REPLACE);
				isHarm = true;
			}
		}
		return isHarm;

	}

	/**
	 * 对style的属性进行过滤
	 */
	private String stripStyleProperties(String value) {
		// Backslashes are removed before anything else, and comments are removed non-greedily
		// across line breaks.
		value = value.replaceAll("\\\\", "");
		if (value.contains("/*")) {
			value = value.replaceAll("(?s)/\\*.*?\\*/", "");
		}
		int time = 0;
		int maxTime = 3;
		// Entity and unicode decoding repeats for at most three rounds, so nested encodings are
		// undone up to that depth.
		while (value.contains("&#") || value.contains("\\u")) {
			if (value.contains("&#")) {
				value = EncodeUtil.decodeUnicode(value);
			}
			if (value.contains("\\u")) {
				value = Utils.convertUnicode(value);
			}
			time++;
			if (time >= maxTime) {
				break;
			}
		}
		String[] props = value.split(";");
		StringBuilder sb = new StringBuilder();
		boolean skipWhitelist = false;
		// A property list holding only "all" turns the property-name whitelist off.
		if (allowedStyleProps.size() == 1) {
			if (allowedStyleProps.contains("all")) {
				skipWhitelist = true;
			}
		}
		for (String prop : props) {
			if (StringUtils.isBlank(prop)) {
				continue;
			}
			String[] pair = prop.split(":");
			if (pair.length == 2
					&& (skipWhitelist || allowedStyleProps.contains(pair[0].trim().toLowerCase()))) {
				// Full-width ASCII is converted to half-width first, so full-width letters cannot
				// hide the blocked words below.
				String propValue = FullCharConverter.fullAscii2half(pair[1].trim().toLowerCase());
				if (!propValue.contains("url") && !propValue.contains("expression")
						&& !propValue.contains("@import") && !propValue.contains("behavior")
						&& !propValue.contains("javascript") && !propValue.contains("unescape")
						&& !propValue.contains("eval")) {
					// Kept declarations are rebuilt with ";" after each. An input of "color:red"
					// comes back as "color:red;", which differs, so callers treat it as changed.
					sb.append(pair[0] + ":" + pair[1] + ";");
				}
			}
		}
		return sb.toString();
	}

	/**
	 * Returns the HTML-escaped URL when accepted and "" when rejected. A tag-specific validator
	 * set takes precedence over "default", and each regex must match the whole string. With
	 * neither set, the URL is accepted unless it starts with a script keyword followed by ":".
	 */
	private String processAttributeURLValue(String tag, String url) {
		if (StringUtils.isBlank(url)) {
			return "";
		}
		String ret = "";
		if (urlValidators.containsKey(tag) && urlValidators.get(tag) != null) {
			Set<String> validators = urlValidators.get(tag);
			for (String validator : validators) {
				if (url.matches(validator)) {
					return Utils.escapeHtml(url);
				}
			}
			return ret;
		} else if (urlValidators.containsKey("default")) {
			Set<String> validators = urlValidators.get("default");
			for (String validator : validators) {
				if (url.matches(validator)) {
					return Utils.escapeHtml(url);
				}
			}
			return ret;
		} else {
			if (!checkKeywords(url)) {
				ret = Utils.escapeHtml(url);
			}
		}
		return ret;
	}

	/**
	 * Whitespace is removed and the text lowercased before matching. With keyword "javascript",
	 * the value " Java Script :void(0)" becomes "javascript:void(0)" and returns true.
	 */
	private boolean checkKeywords(String value) {
		String str = value.replaceAll("\\s", "").toLowerCase();
		for (String keyword : scriptKeywords) {
			if (str.startsWith(keyword + ":")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The new configuration replaces the old one before init reruns. If init fails midway, fields
	 * set before the failure keep their new values.
	 */
	@Override
	public void refreshConfiguration(Configuration config) {
		this.config = config;
		try {
			init();
		} catch (Exception e) {
			logger.error("fail to refresh the configuration");
			e.printStackTrace();
		}
	}

	/**
	 * Values passed to these setters are overwritten by the next init or refreshConfiguration, so
	 * they take effect only when set after init.
	 */
	public void setRemoveNodeTags(Set<String> removeNodeTags) {
		this.removeNodeTags = removeNodeTags;
	}

	public void setNodeAttrBlacklist(Map<String, Set<String>> nodeAttrBlacklist) {
		this.nodeAttrBlacklist = nodeAttrBlacklist;
	}

	public void setNodeAttrWhitelist(Map<String, Set<String>> nodeAttrWhitelist) {
		this.nodeAttrWhitelist = nodeAttrWhitelist;
	}

	public void setRemoveTagOnlyTags(Set<String> removeTagOnlyTags) {
		this.removeTagOnlyTags = removeTagOnlyTags;
	}

	public void setConfigManager(ConfigurationManager configManager) {
		this.configManager = configManager;
	}

	public void setTagsWhitelist(Set<String> tagsWhitelist) {
		this.tagsWhitelist = tagsWhitelist;
	}

	public void setForbidAttributes(Set<String> forbidAttributes) {
		this.forbidAttributes = forbidAttributes;
	}

	public void setAllowedStyleProps(Set<String> allowedStyleProps) {
		this.allowedStyleProps = allowedStyleProps;
	}

	public void setUrlValidators(Map<String, Set<String>> urlValidators) {
		this.urlValidators = urlValidators;
	}

	public void setCustomTagCheckers(Map<String, Set<String>> customTagCheckers) {
		this.customTagCheckers = customTagCheckers;
	}

	public void setTagHandler(TagHandler tagHandler) {
		this.tagHandler = tagHandler;
	}

	public void setAlarm(Alarm alarm) {
		this.alarm = alarm;
	}

}
