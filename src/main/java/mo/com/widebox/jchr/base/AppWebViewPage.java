/*
 * Base page for the in-app web views. It logs the request URL, the HTTP method and the client IP
 * on activation, and the URL again when rendering begins. It logs a debug line after rendering.
 * The HTML title comes from the "html-title" message, and the logger is inherited from
 * BaseComponent.
 */
package mo.com.widebox.jchr.base;

import mo.com.widebox.jchr.components.BaseComponent;

import one.widebox.privonor.tapestry5.services.WebSupport;

import org.apache.tapestry5.EventContext;
import org.apache.tapestry5.annotations.AfterRender;
import org.apache.tapestry5.annotations.BeginRender;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.tapestry5.services.Request;

public abstract class AppWebViewPage extends BaseComponent {

    @Inject
    private WebSupport webSupport;

    @Inject
    private Messages messages;

    @Inject
    private Request request;

    public Object onActivate(EventContext eventContext) {
        String url = webSupport.getRequestURL();
        logger.info("onActivate(EventContext), url=" + url);
        String httpMethod = request.getMethod();
        logger.info(String.format("onActivate(EventContext), httpMethod=%s, from IP=%s", httpMethod,
                webSupport.getIpAddress()));
        // Null means no redirect, so Tapestry renders the page itself. Overriding subclasses build
        // on this result.
        return null;
    }

    @BeginRender
    public void beginRender() {
        String url = webSupport.getRequestURL();
        logger.info("beginRender(), url=" + url);
    }

    @AfterRender
    public void afterRender() {
        logger.debug("afterRender()");
    }

    public String getHtmlTitle() {
        return messages.get("html-title");
    }

}
