/*
 * Declares the request-level web helpers. They build page links as Link objects, absolute URLs or
 * relative URIs, and read the current request's method, URL, client address, parameters, headers,
 * cookies and body. They also handle the session and build absolute URLs for the site root or a
 * given URI.
 */
package one.widebox.privonor.tapestry5.services;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

import javax.servlet.http.Cookie;

import org.apache.tapestry5.Link;

public interface WebSupport {

    public <T> Link createPageRenderLink(final Class<T> pageClass, final Object... context);

    public <T> String createPageRenderLinkUrl(final Class<T> pageClass, final Object... context);

    public <T> String createPageRenderLinkUri(final Class<T> pageClass, final Object... context);

    public boolean isHttps();

    public boolean hasHttpRequest();

    public void invalidateSession();

    public String getSessionId();

    public Object getSessionAttribute(final String name);

    public String getRequestMothed();

    public String getRequestURI();

    public String getRequestURL();

    public String getIpAddress();

    public Map<String, String> getRequestParamters();

    public Map<String, String> getHttpHeaders();

    public Cookie[] getCookies();

    public String getRequestPostBody() throws IOException;

    public URL convertURIToURL(String uri) throws MalformedURLException;

    public StringBuffer getWebsiteRootUrl();
}
