/*
 * On activation it logs the request URL, invalidates the session and redirects to Login, so the
 * page is never rendered.
 */
package mo.com.widebox.jchr.pages;

import mo.com.widebox.jchr.base.PublicPage;

import one.widebox.privonor.tapestry5.services.WebSupport;

import org.apache.tapestry5.EventContext;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.slf4j.Logger;

public class Logout extends PublicPage {
  @Inject
  private Logger logger;
  @Inject
  private WebSupport webSupport;

  @Override
  public Object onActivate(EventContext eventContext) {
    super.onActivate(eventContext);
    String url = webSupport.getRequestURL();
    logger.info("onActivate(EventContext), url=" + url);
    webSupport.invalidateSession();
    return Login.class;
  }


}
