package com.netease.security.xssdefender.core.semantic.jsoup;

import java.util.Set;

import org.jsoup.nodes.Attribute;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

/**
 * Tag处理器接口<br />
 * 针对匹配到的敏感标签和敏感属性做处理
 */
public interface TagHandler {

    /**
     * 标签类型--删除节点
     */
    public static final int TAG_TYPE_REMOVE_NODE = 1;

    /**
     * 标签类型--只删除标签
     */
    public static final int TAG_TYPE_REMOVE_TAG_ONLY = 2;

    /**
     * 标签类型--标签属性黑名单
     */
    public static final int TAG_TYPE_BLACKLIST = 3;

    /**
     * 标签类型--标签属性白名单
     */
    public static final int TAG_TYPE_WHITELIST = 4;

    /**
     * 标签类型--不是标准Html标签
     */
    public static final int TAG_TYPE_NOT_STANDARD = 5;

    /**
     * 标签类型--标签属性单纯包含禁止属性
     */
    public static final int TAG_TYPE_FORBID_ATTRIBUTE = 6;

    /**
     * 属性类型--替换
     */
    public static final int ATTR_TYPE_REPLACE = 1;

    /**
     * 属性类型--删除属性所在标签
     */
    public static final int ATTR_TYPE_REMOVE_TAG = 2;

    /**
     * 属性类型--删除属性
     */
    public static final int ATTR_TYPE_REMOVE_ATTRIBUTE = 3;

    /**
     * 属性类型--只删除属性所在标签
     */
    public static final int ATTR_TYPE_REMOVE_TAG_ONLY = 4;

    /**
     * Tag处理器使用前调用
     */
    public void init();

    /**
     * Tag处理器使用后执行
     */
    public void cleanup();

    /**
     * 处理敏感标签
     * @param element jsoup标签对象
     * @param type 敏感标签的属性，参考TAG_TYPE_开头的常量值
     * @param attributes 属性名
     */
    public void handleSuspectTag(Element element, int type, Set<String> attributes);

    /**
     * 处理所有标签
     * @param tagName 标签名
     */
    public void handleAllTag(String tagName, Document document);

    /**
     * 处理敏感属性
     * @param attribute 属性对象
     * @param newValue 新的属性值，主要是针对url和style
     * @param type 敏感属性的属性，参考ATTR_TYPE_开头的常量值
     */
    public void handleSuspectAttribute(Attribute attribute, Element element, String newValue, int type);

    /**
     * 处理所有属性
     * @param attribute 属性对象
     */
    public void handleAllAttribute(Attribute attribute, Document document);

}
