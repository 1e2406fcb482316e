/*
 * Runs HttpRequestFilter in an embedded Jetty server in front of a servlet that echoes parameter q
 * twice, once through getParameter and once through getParameterMap, so the response shows whether
 * both views are cleaned. Each test starts its own server through start, and stop shuts it down
 * after every test. get URL-encodes the value and reads back the whole response body. The filter's
 * init parameters configFile and xssType pick the configuration, and a configuration that cannot
 * be loaded makes start throw ServletException.
 */
package com.netease.security.xssdefender.ext.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.util.EnumSet;
import java.util.Scanner;

import javax.servlet.DispatcherType;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.After;
import org.junit.Test;

public class HttpRequestFilterTest {
    private Server server;

    @After
    public void stop() throws Exception {
        server.stop();
    }

    private void start(FilterHolder filter) throws Exception {
        // Port 0 lets the system choose a free port; get reads the real one back from the
        // connector.
        server = new Server(new InetSocketAddress("127.0.0.1", 0));
        ServletContextHandler context = new ServletContextHandler();
        context.addFilter(filter, "/*", EnumSet.of(DispatcherType.REQUEST));
        context.addServlet(new ServletHolder(new HttpServlet() {
            @Override
            protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
                resp.setCharacterEncoding("UTF-8");
                // The two values are joined with "|" so the test can assert that both parameter
                // views are cleaned alike.
                resp.getWriter().print(req.getParameter("q") + "|" + req.getParameterMap().get("q")[0]);
            }
        }), "/");
        server.setHandler(context);
        server.start();
    }

    private String get(String value) throws Exception {
        int port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
        URL url = new URL("http://127.0.0.1:" + port + "/?q=" + URLEncoder.encode(value, "UTF-8"));
        InputStream in = url.openStream();
        try {
            // Using "\\A" as the delimiter makes next() return the whole body in one token.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        } finally {
            in.close();
        }
    }

    @Test
    public void parametersReachTheServletCleaned() throws Exception {
        start(new FilterHolder(HttpRequestFilter.class));
        // The script element goes with its content, while b passes on both sides of the "|".
        assertEquals("<b>hi</b>|<b>hi</b>", get("<b>hi</b><script>alert(1)</script>"));
    }

    @Test
    public void initParamsChooseTheAdditionalConfiguration() throws Exception {
        FilterHolder filter = new FilterHolder(HttpRequestFilter.class);
        filter.setInitParameter("configFile", "classpath:additional.properties");
        filter.setInitParameter("xssType", "blog");
        start(filter);
        // blog's additions drop the title attribute from p, which the base configuration keeps
        assertEquals("<p>x</p>|<p>x</p>", get("<p title=\"t\">x</p>"));
    }

    @Test
    public void configurationThatCannotBeLoadedFailsInit() throws Exception {
        FilterHolder filter = new FilterHolder(HttpRequestFilter.class);
        filter.setInitParameter("configFile", "additional.yaml");
        // start must throw; reaching fail means init accepted a configuration it could not load.
        try {
            start(filter);
            fail("started");
        } catch (ServletException e) {
            // expected
        }
    }
}
