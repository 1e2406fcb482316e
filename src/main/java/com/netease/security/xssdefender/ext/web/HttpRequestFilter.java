/*
 * Wraps each HTTP request so that parameter values read further down the chain come back passed
 * through an XSSFilter's getFilteredHTML, while the wrapped request itself is left unchanged. init
 * builds one XSSFilter from the init-params, and every doFilter call reads it through the private
 * filter helpers, so init must succeed before any request is handled.
 */
package com.netease.security.xssdefender.ext.web;

import com.netease.security.xssdefender.filter.XSSFilter;
import com.netease.security.xssdefender.filter.XSSFilterWrapper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * Servlet filter that passes each request on with every parameter value cleaned as normal HTML.
 * The optional init-params configFile and xssType choose the filter, as in XSSFilterWrapper.
 */
public class HttpRequestFilter implements Filter {
    /**
     * Built once in init and shared by every request passing through this filter instance.
     */
    private XSSFilter xssFilter;

    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
        try {
            xssFilter = XSSFilterWrapper.getFilter(filterConfig.getInitParameter("configFile"),
                    filterConfig.getInitParameter("xssType"));
        } catch (Exception e) {
            // A failure while building the filter is rethrown, so the container does not put this
            // filter in service with a null xssFilter.
            throw new ServletException(e);
        }
    }

    /**
     * Parameter values are read through getFilteredHTML; a value that cannot be filtered in time
     * comes back empty rather than raw.
     */
    @Override
    public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain filterChain) throws IOException, ServletException {
        // Only the three parameter getters are overridden; parameter names, headers, query string
        // and input stream reach the chain as sent.
        filterChain.doFilter(new HttpServletRequestWrapper((HttpServletRequest) servletRequest) {
            @Override
            public String getParameter(String name) {
                return filter(super.getParameter(name));
            }

            @Override
            public String[] getParameterValues(String name) {
                return filter(super.getParameterValues(name));
            }

            @Override
            public Map<String, String[]> getParameterMap() {
                // A new map is built on each call, so values are filtered again every time and
                // callers can change it without touching the wrapped request; keys are copied as
                // sent.
                Map<String, String[]> map = new HashMap<String, String[]>();
                for (Map.Entry<String, String[]> entry : super.getParameterMap().entrySet()) {
                    map.put(entry.getKey(), filter(entry.getValue()));
                }
                return map;
            }
        }, servletResponse);
    }

    private String filter(String value) {
        try {
            return xssFilter.getFilteredHTML(value);
        } catch (Exception e) {
            return "";
        }
    }

    private String[] filter(String[] values) {
        // A missing parameter stays null rather than becoming an empty array.
        if (values == null) {
            return null;
        }
        String[] filtered = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            filtered[i] = filter(values[i]);
        }
        return filtered;
    }

    /**
     * Nothing to release: the only state is the XSSFilter reference.
     */
    @Override
    public void destroy() {

    }
}
