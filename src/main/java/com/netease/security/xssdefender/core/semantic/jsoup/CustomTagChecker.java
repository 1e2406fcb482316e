package com.netease.security.xssdefender.core.semantic.jsoup;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

/**
 * 默认的Tag校验实现
 */
public class CustomTagChecker {

    /**
     * 对标签进行修改，子类应该重写该方法，如果不修改直接返回
     * @param element 标签节点
     * @return null如果不合法，返回Element的String值表示标签合法，直接返回element.toString()就可以，不修改
     */
    public String modify(Element element) {
        return null;
    }

    /**
     * 检测标签是否合法
     * @param element jsoup标签节点
     * @param document jsoup的doucument节点
     * @return 合法返回true，不合法返回false
     */
    public boolean check(Element element, Document document) {
        // A tag passes only when modify returns non-null. The base modify always returns null, so
        // a checker that does not override it rejects every tag it is registered for.
        String content = modify(element);
        if (content == null) {
            return false;
        }
        return true;
    }

}
