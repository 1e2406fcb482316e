/*
 * Sanitizes the HTML or attribute value held in an HTMLMeta by parsing it with jsoup and applying
 * the rules of a Configuration. The constructor only fetches the configuration; init must run
 * before process, since it loads the handler, copies each rule set into fields, instantiates
 * custom checkers and compiles the forbidden-attribute regex. process reparses its own output
 * until it stops changing, sending normal HTML through processHtml and attribute values through
 * tag stripping, URL validation or style filtering. Every tree change is delegated to the
 * TagHandler; this class decides the action and sets the harm flag.
 */
package com.netease.security.xssdefender.core.semantic.jsoup;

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
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Attribute;
import org.jsoup.nodes.Attributes;
import org.jsoup.nodes.Comment;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.DocumentType;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.XmlDeclaration;
import org.jsoup.select.Elements;

/**
 * @desc 基于jsoup的语义分析实现
 */
public class SemanticProcessorImpl implements SemanticProcessor {

    private static final Logger logger = Logger.getLogger(SemanticProcessorImpl.class);

    private static final String PROCESSOR_NAME = "JsoupSemanticProcessor";

    /**
     * Used only by the constructor to load config; replacing it later does not change the rules.
     */
    private ConfigurationManager configManager;

    private Configuration config;

    private Alarm alarm;

    /**
     * 标签白名单
     */
    private Set<String> tagsWhitelist;

    /**
     * 删除节点的标签名
     */
    private Set<String> removeNodeTags;

    /**
     * 只删除标签的标签名
     */
    private Set<String> removeTagOnlyTags;

    /**
     * 单个节点上的属性黑名单
     */
    private Map<String, Set<String>> nodeAttrBlacklist;

    /**
     * 单个节点上的属性白名单
     */
    private Map<String, Set<String>> nodeAttrWhitelist;

    /**
     * 禁止的属性
     */
    private Set<String> forbidAttributes;

    /**
     * 允许的style value
     */
    private Set<String> allowedStyleProps;

    /**
     * 针对url的过滤策略
     */
    private Map<String, Set<String>> urlValidators;

    /**
     * 标签自定义检查器
     */
    private Map<String, Set<String>> customTagCheckers;

    /**
     * 脚本关键字
     */
    private Set<String> scriptKeywords;

    /**
     * 标签自定义检查器的类
     */
    private Map<String, Set<CustomTagChecker>> tagCheckers;

    /**
     * 检查脚本关键字的属性集合
     */
    private Set<String> keywordsCheckedAttributes;

    /**
     * 属性允许的取值
     */
    private Map<String, Set<String>> attrAllowValues;

    /**
     * tag处理器
     */
    private TagHandler tagHandler;

    /**
     * Null until init compiles it from forbidAttributes; isForbidAttribute depends on it.
     */
    private Pattern forbidAttributesPattern = null;

    public SemanticProcessorImpl() throws IllegalConfigurationException {
        this(new ConfigurationManagerImpl(), null, null);
    }

    public SemanticProcessorImpl(String addFile, String name) throws IllegalConfigurationException {
        this(new ConfigurationManagerImpl(), addFile, name);
    }

    /**
     * Only loads the configuration; every rule field stays null until init is called.
     */
    public SemanticProcessorImpl(ConfigurationManager manager, String addFile, String name) throws IllegalConfigurationException {
        this.configManager = manager;
        this.config = this.configManager.getConfiguration(addFile, name);
    }

    @Override
    public void init() {
        if (!StringUtils.isBlank(this.config.getTagHandler())) {
            try {
                // Loading by name needs a public no-argument constructor; any failure is printed
                // and the NodeFilter fallback below applies.
                tagHandler = (TagHandler) Class.forName(this.config.getTagHandler()).newInstance();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The field is not cleared first, so when init runs again through refreshConfiguration
        // with a blank or unloadable name, the handler from the earlier run is kept.
        if (tagHandler == null) {
            tagHandler = new NodeFilter();
        }
        if (!StringUtils.isBlank(this.config.getAlarm())) {
            try {
                alarm = (Alarm) Class.forName(this.config.getAlarm()).newInstance();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (alarm == null) {
            alarm = new Alarm();
        }
        this.removeNodeTags = this.config.getRemoveNodeTags();
        this.removeTagOnlyTags = this.config.getRemoveTagOnlyTags();
        this.nodeAttrBlacklist = this.config.getNodeAttrBlacklist();
        this.nodeAttrWhitelist = this.config.getNodeAttrWhitelist();
        this.allowedStyleProps = this.config.getAllowedStyleProps();
        this.tagsWhitelist = this.config.getTagsWhitelist();
        this.urlValidators = this.config.getUrlValidators();
        this.forbidAttributes = config.getForbidAttributes();
        this.customTagCheckers = this.config.getCustomTagCheckers();
        // Rebuilt on every init so a refresh discards checker instances from the previous
        // configuration.
        this.tagCheckers = new HashMap<String, Set<CustomTagChecker>>();

        this.scriptKeywords = this.config.getScriptKeywords();
        this.keywordsCheckedAttributes = this.config.getKeywordsCheckedAttributes();
        this.attrAllowValues = this.config.getAttrAllowValues();

        // A class that fails to load is logged and skipped; its tag is still mapped, possibly to
        // an empty set, in which case no custom check runs for that tag.
        for (String tag : this.customTagCheckers.keySet()) {
            Set<String> clazzes = this.customTagCheckers.get(tag);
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

        List<String> list = new LinkedList<String>();
        for (String attr : this.forbidAttributes) {
            if (attr.startsWith("/") && attr.endsWith("/")) {
                list.add(String.format("(%s)", attr.substring(1, attr.length() - 1)));
            } else {
                list.add(String.format("(%s)", attr));
            }
        }
        forbidAttributesPattern = Pattern.compile(StringUtils.join(list, '|'), Pattern.CASE_INSENSITIVE);
    }

    /**
     * @see com.netease.security.xssdefender.core.semantic.SemanticProcessor#getName()
     */
    @Override
    public String getName() {
        return PROCESSOR_NAME;
    }

    @Override
    public void process(HTMLMeta meta) {
        logger.debug(PROCESSOR_NAME + " start...");
        if (meta == null) {
            return;
        }
        this.tagHandler.init();
        String odTemp = "";
        String html = meta.getProcessedHtml();
        // 去掉文档开始位置的BOM字符
        if (!html.isEmpty() && html.charAt(0) == '\uFEFF') {
            html = html.substring(1);
        }
        int loopCount = 0;

        // Removing or unwrapping nodes can leave serialized text that parses into new markup, so
        // each pass reparses the previous output; the loop ends once a pass changes nothing or
        // after five passes, e.g. two passes when the first rewrites and the second returns the
        // same text.
        do {
            loopCount += 1;
            odTemp = html;
            Document document = Jsoup.parse(html, "");
            Elements elements = document.getAllElements();
            // Values that are not normal HTML are expected to be plain text, so any element jsoup
            // places under body counts as harmful.
            if (meta.getType() != HTMLMeta.TYPE_NORMAL_HTML) {
                // 只看值本身的标签，即jsoup放在body下的元素：有则去掉标签保留文本
                Elements ownElements = document.select("body *");
                if (ownElements.size() > 0) {
                    // select returns outer and nested elements in document order; unwrapping an
                    // outer one moves its children up, but they stay in the list and are unwrapped
                    // too.
                    for (Element tag : ownElements) {
                        this.tagHandler.handleSuspectTag(tag, TagHandler.TAG_TYPE_REMOVE_TAG_ONLY, null);
                    }
                    meta.setHasHarmCode(true);
                    // The next pass reparses this body content; only when it holds no elements
                    // does the URL or style filtering below run.
                    html = document.body().html();
                } else {
                    // 2：url属性值，3：style属性值
                    switch (meta.getType()) {
                    case HTMLMeta.TYPE_ATTRIBUTE_URL:
                        // With a null tag name, the default validators or the keyword check decide
                        // unless the map holds an entry for a null key.
                        String newURL = processAttributeURLValue(null, odTemp);
                        // Comparison ignores case, so only a result that differs beyond letter
                        // case, such as an emptied or escaped URL, is flagged and replaces the
                        // value.
                        if (!newURL.equalsIgnoreCase(odTemp)) {
                            meta.setHasHarmCode(true);
                            html = newURL;
                        }
                        break;
                    case HTMLMeta.TYPE_ATTRIBUTE_STYLE:
                        String newValue = stripStyleProperties(odTemp);
                        if (!newValue.equalsIgnoreCase(odTemp)) {
                            meta.setHasHarmCode(true);
                            html = newValue;
                        }
                        break;
                    default:
                        logger.warn("unknown type");
                        break;
                    }
                }
            } else {
                html = processHtml(document, elements, meta);
            }
        } while (!html.equals(odTemp) && loopCount < 5);

        meta.setProcessedHtml(html);
        this.tagHandler.cleanup();

    }

    private String processHtml(Document document, Elements elements, HTMLMeta meta) {
        // An empty tag whitelist disables the whitelist check, letting every tag reach the other
        // rules.
        boolean useTagsWhitelist = this.tagsWhitelist.size() > 0;
        String tagName;
        // The list is a snapshot taken before any change, so descendants of a node removed earlier
        // are still visited; handler calls on them act on the detached subtree and do not alter
        // the output, though they can still set the harm flag.
        for (Element tag : elements) {
            // getAllElements includes the Document itself, whose tag name is "#root"; no rules
            // apply to it.
            if (tag.tagName().equalsIgnoreCase("#root")) {
                continue;
            }
            this.tagHandler.handleAllTag(tag.tagName(), document);
            tagName = tag.tagName();

            // The whitelist outranks every other rule; e.g. with whitelist {"p"}, a "<b>" element
            // is unwrapped and flagged, while a bare body is unwrapped but not flagged.
            if (useTagsWhitelist && !this.tagsWhitelist.contains(tagName)) {
                // 只删除标签；jsoup给每个片段包上的html、head、body不算有害
                this.tagHandler.handleSuspectTag(tag, TagHandler.TAG_TYPE_REMOVE_TAG_ONLY, null);
                if (!tagName.matches("html|head|body") || tag.attributes().size() > 0) {
                    meta.setHasHarmCode(true);
                }
                continue;
            }
            // Checked before removeTagOnlyTags, so a tag in both lists is removed with its
            // content.
            if (this.removeNodeTags.contains(tagName)) {
                // 节点删除
                this.tagHandler.handleSuspectTag(tag, TagHandler.TAG_TYPE_REMOVE_NODE, null);
                meta.setHasHarmCode(true);
                continue;
            }
            if (this.removeTagOnlyTags.contains(tagName)) {
                // 只删除标签
                this.tagHandler.handleSuspectTag(tag, TagHandler.TAG_TYPE_REMOVE_TAG_ONLY, null);
                meta.setHasHarmCode(true);
                continue;
            }
            // A tag present in both attribute maps follows only the blacklist. Names are compared
            // in lower case, but the original keys are collected because NodeFilter removes
            // attributes by exact key.
            if (this.nodeAttrBlacklist.containsKey(tagName)) {
                // 单节点删除黑名单
                Set<String> attrsBlacklist = this.nodeAttrBlacklist.get(tagName);
                Attributes attributes = tag.attributes();
                // Iterates a list built from the attributes, so handler changes made during
                // checkAttribute do not disrupt the loop.
                Iterator<Attribute> it = attributes.asList().iterator();
                Attribute attribute = null;
                Set<String> removeAttrs = new HashSet<String>();
                while (it.hasNext()) {
                    attribute = it.next();
                    String attrName = attribute.getKey();
                    // Forbidden names are collected before any other test, so checkAttribute never
                    // runs on them.
                    if (isForbidAttribute(attrName.toLowerCase())) {
                        removeAttrs.add(attrName);
                    } else if (attrsBlacklist.contains(attrName.toLowerCase())) {
                        removeAttrs.add(attrName);
                    } else if (checkAttribute(tag, attribute, document)) {
                        meta.setHasHarmCode(true);
                    }
                }
                if (removeAttrs.size() > 0) {
                    this.tagHandler.handleSuspectTag(tag, TagHandler.TAG_TYPE_BLACKLIST, removeAttrs);
                    meta.setHasHarmCode(true);
                }
            } else if (this.nodeAttrWhitelist.containsKey(tagName)) {
                // 单节点删除白名单
                Set<String> attrsWhite = this.nodeAttrWhitelist.get(tagName);
                // Only listed attributes are value-checked; every unlisted or forbidden attribute
                // is collected for removal, e.g. whitelist {"href"} on "a" drops its "title".
                Attributes attributes = tag.attributes();
                Iterator<Attribute> it = attributes.asList().iterator();
                Attribute attribute = null;
                Set<String> removeAttrs = new HashSet<String>();
                while (it.hasNext()) {
                    attribute = it.next();
                    String attrName = attribute.getKey();
                    if (isForbidAttribute(attrName.toLowerCase())) {
                        removeAttrs.add(attrName);
                    } else if (attrsWhite.contains(attrName.toLowerCase())) {
                        if (checkAttribute(tag, attribute, document)) {
                            meta.setHasHarmCode(true);
                        }
                    } else {
                        removeAttrs.add(attrName);
                    }
                }
                if (removeAttrs.size() > 0) {
                    this.tagHandler.handleSuspectTag(tag, TagHandler.TAG_TYPE_WHITELIST, removeAttrs);
                    meta.setHasHarmCode(true);
                }
            } else {
                // 没有定义单节点删除白名单和黑名单则删除禁止的属性，其他的检测
                Attributes attributes = tag.attributes();
                // Without a per-tag list, only names matching the forbidden pattern are removed
                // and all others get the value checks.
                Iterator<Attribute> it = attributes.asList().iterator();
                Attribute attribute = null;
                Set<String> removeAttrs = new HashSet<String>();
                while (it.hasNext()) {
                    attribute = it.next();
                    if (isForbidAttribute(attribute.getKey().toLowerCase())) {
                        removeAttrs.add(attribute.getKey());
                    } else if (checkAttribute(tag, attribute, document)) {
                        meta.setHasHarmCode(true);
                    }
                }
                if (removeAttrs.size() > 0) {
                    this.tagHandler.handleSuspectTag(tag, TagHandler.TAG_TYPE_FORBID_ATTRIBUTE, removeAttrs);
                    meta.setHasHarmCode(true);
                }
            }
            // Custom checkers run after the attribute rules on the same element. The first checker
            // whose check fails removes the whole node and stops the rest, in unspecified set
            // order; the base CustomTagChecker's modify returns null, so an instance of it always
            // fails.
            if (tagCheckers.containsKey(tagName)) {
                Set<CustomTagChecker> checkers = tagCheckers.get(tagName);
                for (CustomTagChecker checker : checkers) {
                    if (!checker.check(tag, document)) {
                        this.tagHandler.handleSuspectTag(tag, TagHandler.TAG_TYPE_REMOVE_NODE, null);
                        meta.setHasHarmCode(true);
                        break;
                    }
                }
            }
        }

        // 如果没有解析到标签节点，则对所有内容实体化转码
        if (elements.size() == 0) {
            String docStr = document.toString();
            String content = Utils.escapeHtml(docStr);
            // The escaped text is returned only when escaping changed it beyond letter case;
            // otherwise the document goes through node cleanup below.
            if (!content.equalsIgnoreCase(docStr)) {
                return content;
            }
        }

        // Runs after all rules so the serialized document carries no comments, doctype or XML
        // declarations; toString still includes the html, head and body wrappers jsoup adds unless
        // a rule unwrapped them.
        this.removeUnexpectedNodes(document);

        return document.toString();


    }


    /**
     * 删除Comment、DocumentType、XmlDeclaration节点
     * @param root
     */
    private void removeUnexpectedNodes(Node root) {
        // Walks the tree depth-first in document order without recursion; depth counts levels
        // below root so the climb back up stops there. Removal of a matched node waits until the
        // next node is found, since a detached node has no sibling to continue from.
        Node node = root;
        int depth = 0;
        while (node != null) {
            // 是否删除标签
            boolean shouldRemove = false;

            // 判断节点是否需要删除
            if (node instanceof Comment || node instanceof DocumentType || node instanceof XmlDeclaration) {
                shouldRemove = true;
            }

            // 子节点不为空则向下一级遍历
            if (node.childNodeSize() > 0 && !shouldRemove) {
                node = node.childNode(0);
                depth++;
                continue;
            }

            // 子节点为空
            Node tmp = node;
            // 节点不是根节点，并且没有兄弟节点，则向上移动
            while (node.nextSibling() == null && depth > 0) {
                node = node.parentNode();
                depth -= 1;
            }
            // 节点是根节点则停止遍历
            if (node == root) {
                node = null;
            } else {
                node = node.nextSibling();
            }
            // 删除节点
            if (shouldRemove) {
                tmp.remove();
            }
        }
    }

    /**
     * 判断属性名是否匹配禁止属性
     */
    public boolean isForbidAttribute(String attribute) {
        if (StringUtils.isBlank(attribute)) {
            return false;
        }
        return this.forbidAttributesPattern.matcher(attribute).matches();
    }

    private boolean checkAttribute(Element tag, Attribute attribute, Document document) {
        // Every test below sees the trimmed, lower-cased value, while the handler receives the
        // original Attribute object.
        String name = attribute.getKey().toLowerCase();
        String value = attribute.getValue().trim().toLowerCase();
        this.tagHandler.handleAllAttribute(attribute, document);
        
        // An attribute with an allowed-value set is removed at once unless its normalised value is
        // listed; e.g. with {"target": {"_blank"}}, target=" _SELF " becomes "_self", is removed
        // and returns true without further checks.
        Set<String> allowValues = this.attrAllowValues.get(name);
        if (allowValues != null) {
            if (allowValues.contains(value)) {
                
            } else {
                this.tagHandler.handleSuspectAttribute(attribute, tag, null, TagHandler.ATTR_TYPE_REMOVE_ATTRIBUTE);
                return true;
            }
        }

        boolean isHarm = false;
        // Blank values end here as harmless, but only after the allowed-values test, so a blank
        // value is still removed when its allowed set has no blank entry.
        if (StringUtils.isBlank(value)) {
            return false;
        }
        // URL attributes are acted on when validation changes them beyond letter case: an empty
        // result unwraps the tag through ATTR_TYPE_REMOVE_TAG_ONLY, anything else is passed on as
        // a replacement.
        if ("src".equalsIgnoreCase(name) || "href".equalsIgnoreCase(name) || "dynsrc".equalsIgnoreCase(name) || "lowsrc".equalsIgnoreCase(name)) {
            String newValue = processAttributeURLValue(tag.tagName(), value);
            if (!newValue.equalsIgnoreCase(value)) {
                if (StringUtils.isBlank(newValue)) {
                    this.tagHandler.handleSuspectAttribute(attribute, tag, newValue, TagHandler.ATTR_TYPE_REMOVE_TAG_ONLY);
                } else {
                    value = newValue;
                    this.tagHandler.handleSuspectAttribute(attribute, tag, attribute.getValue().trim(), TagHandler.ATTR_TYPE_REPLACE);
                }
                isHarm = true;
            }
        }
        if ("style".equalsIgnoreCase(name)) {
            // Any change counts, including the semicolon stripStyleProperties appends: "color:red"
            // returns as "color:red;" and is flagged and replaced.
            String newValue = stripStyleProperties(value);
            if (!newValue.equalsIgnoreCase(value)) {
                this.tagHandler.handleSuspectAttribute(attribute, tag, newValue, TagHandler.ATTR_TYPE_REPLACE);
                isHarm = true;
            }
        }

        // For attributes in keywordsCheckedAttributes, a value starting with a script keyword and
        // a colon is replaced with an empty string.
        if (keywordsCheckedAttributes.contains(name)) {
            // 检测脚本关键字
            if (checkKeywords(value)) {
                this.tagHandler.handleSuspectAttribute(attribute, tag, "", TagHandler.ATTR_TYPE_REPLACE);
                isHarm = true;
            }
        }

        return isHarm;
    }

    /**
     * 处理style属性
     * @param value
     * @return
     */
    public String stripStyleProperties(String value) {
        value = value.replaceAll("\\\\", "");
        if (value.contains("/*")) {
            value = value.replaceAll("(?s)/\\*.*?\\*/", "");
        }
        // Entity and Unicode-escape decoding repeats for nested encodings but is capped at three
        // rounds, so text that still contains an escape after decoding cannot loop forever.
        int time = 0;
        int maxTime = 3;
        while (value.contains("&#") || value.contains("\\u")) {
            if (value.contains("&#")) {
                value = EncodeUtil.decodeUnicode(value);
            }
            if (value.contains("\\u")) {
                value = Utils.convertUnicode(value);
            }
            time += 1;
            if (time >= maxTime) {
                break;
            }
        }

        String[] props = StringUtils.split(value, ';');
        StringBuilder sb = new StringBuilder();

        boolean skipWhitelist = false;
        // A set holding exactly the single entry "all" allows every property name; "all" alongside
        // other names is treated as a plain name.
        if (this.allowedStyleProps.size() == 1 && this.allowedStyleProps.contains("all")) {
            skipWhitelist = true;
        }

        for (String prop : props) {
            if (!StringUtils.isBlank(prop)) {
                String[] pair = StringUtils.split(prop, ':');
                if (pair.length == 2 && (skipWhitelist || this.allowedStyleProps.contains(pair[0].trim().toLowerCase()))) {
                    // 全角转半角
                    String propValue = FullCharConverter.fullAscii2half(pair[1].trim().toLowerCase());
                    if (propValue.contains("url") || propValue.contains("expression") || propValue.contains("@import") || propValue.contains("behavior")
                            || propValue.contains("javascript") || propValue.contains("unescape") || propValue.contains("eval")) {

                    } else {
                        // Kept declarations are rebuilt from the untrimmed parts, each ending in
                        // ';'; if nothing survives the result is empty.
                        sb.append(pair[0]).append(":").append(pair[1]).append(";");
                    }
                }
            }
        }
        return sb.toString();
    }

    /**
     * 处理url属性值，不合法时返回空串
     */
    private String processAttributeURLValue(String tag, String url) {
        if (StringUtils.isBlank(url)) {
            return "";
        }
        // url处理策略，根据白名单和黑名单进行处理
        String ret = "";
        if (this.urlValidators.containsKey(tag) && this.urlValidators.get(tag) != null) {
            Set<String> validators = this.urlValidators.get(tag);
            for (String validator : validators) {
                if (url.matches(validator)) {
                    ret = Utils.escapeHtml(url);
                    break;
                }
            }
            return ret;
        }
        // Without tag-specific validators the "default" set decides in the same way; the keyword
        // check runs only when neither exists.
        if (this.urlValidators.containsKey("default")) {
            Set<String> validators = this.urlValidators.get("default");
            for (String validator : validators) {
                if (url.matches(validator)) {
                    ret = Utils.escapeHtml(url);
                    break;
                }
            }
            return ret;
        }
        // 黑名单检测
        if (!checkKeywords(url)) {
            ret = Utils.escapeHtml(url);
        }
        return ret;
    }

    /**
     * 检测关键字
     * @param value
     * @return 含有关键字返回true，正常返回false
     */
    private boolean checkKeywords(String value) {
        // Whitespace is stripped and the value lower-cased before the prefix test, so with keyword
        // "javascript", "Java Script :x" becomes "javascript:x" and matches; keywords themselves
        // are not lower-cased.
        String str = value.replaceAll("\\s", "").toLowerCase();
        for (String keyword : scriptKeywords) {
            if (str.startsWith(keyword + ":")) {
                return true;
            }
        }
        return false;
    }

    /**
     * @param config
     */
    public void refreshConfiguration(Configuration config) {
        // init reads every rule from the new config; if it throws, the error is logged and fields
        // already reassigned keep their new values.
        this.config = config;
        try {
            init();
        } catch (Exception e) {
            logger.error("fail to refresh the configuration");
            e.printStackTrace();
        }
    }

    /**
     * @param removeNodeTags the removeNodeTags to set
     */
    public void setRemoveNodeTags(Set<String> removeNodeTags) {
        // Setters replace a rule directly, but the next init, including one from
        // refreshConfiguration, overwrites it from the configuration.
        this.removeNodeTags = removeNodeTags;
    }

    /**
     * @param nodeAttrBlacklist the nodeAttrBlacklist to set
     */
    public void setNodeAttrBlacklist(Map<String, Set<String>> nodeAttrBlacklist) {
        this.nodeAttrBlacklist = nodeAttrBlacklist;
    }

    /**
     * @param nodeAttrWhitelist the nodeAttrWhitelist to set
     */
    public void setNodeAttrWhitelist(Map<String, Set<String>> nodeAttrWhitelist) {
        this.nodeAttrWhitelist = nodeAttrWhitelist;
    }

    /**
     * @param removeTagOnlyTags the removeTagOnlyTags to set
     */
    public void setRemoveTagOnlyTags(Set<String> removeTagOnlyTags) {
        this.removeTagOnlyTags = removeTagOnlyTags;
    }

    /**
     * @param configManager the configManager to set
     */
    public void setConfigManager(ConfigurationManager configManager) {
        // The manager is read only in the constructor, so replacing it here does not reload the
        // configuration.
        this.configManager = configManager;
    }

    /**
     * @param tagsWhitelist the tagsWhitelist to set
     */
    public void setTagsWhitelist(Set<String> tagsWhitelist) {
        this.tagsWhitelist = tagsWhitelist;
    }

    /**
     * @param forbidAttributes the forbidAttributes to set
     */
    public void setForbidAttributes(Set<String> forbidAttributes) {
        this.forbidAttributes = forbidAttributes;
    }

    /**
     * @param allowedStyleProps the allowedStyleProps to set
     */
    public void setAllowedStyleProps(Set<String> allowedStyleProps) {
        this.allowedStyleProps = allowedStyleProps;
    }

    /**
     * @param urlValidators the urlValidators to set
     */
    public void setUrlValidators(Map<String, Set<String>> urlValidators) {
        this.urlValidators = urlValidators;
    }

    /**
     * @param customTagCheckers the customTagCheckers to set
     */
    public void setCustomTagCheckers(Map<String, Set<String>> customTagCheckers) {
        // Takes effect only at the next init, which builds checker instances from these class
        // names.
        this.customTagCheckers = customTagCheckers;
    }

    /**
     * @param tagHandler the tagHandler to set
     */
    public void setTagHandler(TagHandler tagHandler) {
        // A handler set here survives init unless the configuration names a handler class that
        // loads.
        this.tagHandler = tagHandler;
    }

    /**
     * @param alarm the alarm to set
     */
    public void setAlarm(Alarm alarm) {
        this.alarm = alarm;
    }

}
