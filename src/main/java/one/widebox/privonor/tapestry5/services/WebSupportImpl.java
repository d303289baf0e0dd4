/*
 * Implements the web helpers over Tapestry's injected PageRenderLinkSource, Request and
 * RequestGlobals, mostly reading the current HttpServletRequest. HTTPS is detected from the
 * x-forwarded-proto header; when it says https, the page-link URL, request URL and site-root
 * builders swap the scheme. Session helpers create a session if none exists. Query strings are
 * added, with a leading question mark, only when present.
 */
package one.widebox.privonor.tapestry5.services;

import java.io.BufferedReader;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.tapestry5.Link;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.tapestry5.services.PageRenderLinkSource;
import org.apache.tapestry5.services.Request;
import org.apache.tapestry5.services.RequestGlobals;

public class WebSupportImpl implements WebSupport {

    @Inject
    private PageRenderLinkSource linkSource;

    @Inject
    private Request request;

    @Inject
    private RequestGlobals requestGlobals;

    /**
     * getSession(true) creates a session when none exists, so the id and attribute reads below
     * never get a null session.
     */
    private HttpSession getHttpSession() {
        return requestGlobals.getHTTPServletRequest().getSession(true);
    }

    @Override
    public <T> Link createPageRenderLink(final Class<T> pageClass, final Object... context) {
        return linkSource.createPageRenderLinkWithContext(pageClass, context);
    }

    @Override
    public <T> String createPageRenderLinkUrl(final Class<T> pageClass, final Object... context) {
        final String url = createPageRenderLink(pageClass, context).toAbsoluteURI();
        return isHttps() ? url.replaceAll("http://", "https://").replaceAll(":80", "") : url;
    }

    @Override
    public <T> String createPageRenderLinkUri(final Class<T> pageClass, final Object... context) {
        return createPageRenderLink(pageClass, context).toURI();
    }

    @Override
    public boolean isHttps() {
        // A missing header gives false; the comparison ignores case.
        final String proto = requestGlobals.getHTTPServletRequest().getHeader("x-forwarded-proto");
        return "https".equalsIgnoreCase(proto);
    }

    @Override
    public boolean hasHttpRequest() {
        // False when RequestGlobals holds no servlet request for the current thread.
        if (requestGlobals.getHTTPServletRequest() != null) {
            return true;
        }
        return false;
    }

    @Override
    public void invalidateSession() {
        // Asking with true creates a session first if there is none, so invalidate always has one
        // to act on.
        request.getSession(true).invalidate();
    }

    @Override
    public String getSessionId() {
        return getHttpSession().getId();
    }

    @Override
    public Object getSessionAttribute(final String name) {
        return getHttpSession().getAttribute(name);
    }

    @Override
    public String getRequestMothed() {
        return request.getMethod();
    }

    @Override
    public String getRequestURI() {
        final HttpServletRequest req = requestGlobals.getHTTPServletRequest();
        // Path plus query: path /app/list with query a=1 gives /app/list?a=1.
        return req.getRequestURI() + getQueryString();
    }

    @Override
    public String getRequestURL() {
        final HttpServletRequest req = requestGlobals.getHTTPServletRequest();
        final String url = req.getRequestURL().append(getQueryString()).toString();
        // Only the scheme is swapped here; unlike createPageRenderLinkUrl, any port is kept.
        return isHttps() ? url.replaceAll("http://", "https://") : url;
    }

    private String getQueryString() {
        final HttpServletRequest req = requestGlobals.getHTTPServletRequest();
        final String queryString = req.getQueryString();
        return (queryString == null) ? "" : "?" + queryString;
    }

    @Override
    public String getIpAddress() {
        final HttpServletRequest req = requestGlobals.getHTTPServletRequest();
        // A present X-Forwarded-For header is returned whole and may list several comma-separated
        // addresses; otherwise the socket peer address is used.
        final String ip = req.getHeader("X-Forwarded-For");
        return (ip == null) ? req.getRemoteAddr() : ip;
    }

    @Override
    public Map<String, String> getRequestParamters() {
        final Map<String, String> map = new HashMap<String, String>();
        final List<String> names = request.getParameterNames();
        // Each name maps to its first value; further values of a repeated parameter are dropped.
        for (final String name : names) {
            final String value = request.getParameter(name);
            map.put(name, value);
        }
        return map;
    }

    @Override
    public Map<String, String> getHttpHeaders() {
        final Map<String, String> map = new HashMap<String, String>();
        final List<String> names = request.getHeaderNames();
        for (final String name : names) {
            final String value = request.getHeader(name);
            map.put(name, value);
        }
        return map;
    }

    @Override
    public Cookie[] getCookies() {
        return requestGlobals.getHTTPServletRequest().getCookies();
    }

    @Override
    public String getRequestPostBody() throws IOException {
        final StringBuffer buffer = new StringBuffer();
        // Lines are joined without their line breaks, so a body "a\nb" becomes "ab".
        final BufferedReader reader = requestGlobals.getHTTPServletRequest().getReader();
        String s;
        while ((s = reader.readLine()) != null) {
            buffer.append(s);
        }
        return buffer.toString();
    }

    @Override
    public URL convertURIToURL(final String uri) throws MalformedURLException {
        final StringBuffer url = new StringBuffer();

        final HttpServletRequest req = requestGlobals.getHTTPServletRequest();
        String scheme = req.getScheme();
        int port = req.getServerPort();
        // A negative port, meaning none is known, is treated as 80.
        if (port < 0) {
            port = 80;
        }

        url.append(scheme);
        url.append("://");
        url.append(req.getServerName());
        if ((scheme.equals("http") && port != 80) || (scheme.equals("https") && port != 443)) {
            url.append(':');
            url.append(port);
        }
        url.append(uri);

        return new URL(url.toString());
    }
    
    @Override
    public StringBuffer getWebsiteRootUrl() {
    	StringBuffer url = new StringBuffer();
    	HttpServletRequest req = requestGlobals.getHTTPServletRequest();
    	String scheme = req.getScheme();
        int port = req.getServerPort();
        if (port < 0) {
            port = 80;
        }
        boolean needAppendPort = (scheme.equals("http") && port != 80) || (scheme.equals("https") && port != 443); 

        url.append(isHttps() ? "https":scheme);
        url.append("://");
        url.append(req.getServerName());
        if (needAppendPort) {
            url.append(':');
            url.append(port);
        }
        return url;
    }
}
