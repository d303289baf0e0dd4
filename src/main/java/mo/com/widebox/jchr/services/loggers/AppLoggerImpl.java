/*
 * Writes audit Log rows, each in its own Hibernate session and transaction opened from the session
 * factory. Because of this, the entry commits or rolls back apart from whatever transaction the
 * caller is running. log() fills the company, time, category, description and JSON data. Inside an
 * HTTP request it also adds the user, session, network and browser details, taken from session
 * attributes, cookies and request headers. logSystem() stores only the time, category and
 * description. A failure in either method is rolled back and not rethrown, so logging never
 * interrupts the caller.
 */
package mo.com.widebox.jchr.services.loggers;

import eu.bitwalker.useragentutils.UserAgent;
import eu.bitwalker.useragentutils.Version;

import java.util.Date;

import mo.com.widebox.jchr.entities.Log;
import mo.com.widebox.jchr.services.JchrGsonService;
import mo.com.widebox.jchr.services.web.SessionAttributeSupport;

import one.widebox.foggyland.tapestry5.hibernate.services.Dao;
import one.widebox.privonor.tapestry5.services.WebSupport;

import org.apache.tapestry5.hibernate.HibernateSessionSource;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.tapestry5.services.Cookies;
import org.apache.tapestry5.services.Request;
import org.apache.tapestry5.services.RequestGlobals;
import org.hibernate.Session;
import org.hibernate.Transaction;

public class AppLoggerImpl implements AppLogger{
    @Inject
    private Dao dao;

    @Inject
    private Request request;

    @Inject
    private RequestGlobals requestGlobals;

    @Inject
    private SessionAttributeSupport sessionAttributeSupport;

    @Inject
    private WebSupport webSupport;
    @Inject
    private Cookies cookies;

    @Inject
    private HibernateSessionSource hibernateSessionSource;

    @Inject
    private JchrGsonService jchrGsonService;

    @Override
    public void log(String category, String description){
       // A null data object ends up stored as an empty string rather than as null JSON.
       log(category, description, null);
    }

    @Override
    public void log(String category, String description, Object dataObject){
        Session session = null;
        Transaction tx = null;
        try {
            // A fresh session rather than the request's shared one, so the entry is committed even
            // if the caller's own work later rolls back.
            session = hibernateSessionSource.getSessionFactory().openSession();
            tx = session.beginTransaction();
            Log log = new Log();
            log.setCompanyId(sessionAttributeSupport.getCurrentShowCompanyId());
            log.setTime(new Date());
            log.setCategory(category);
            log.setDescription(description);
            // For example, passing null stores "", while passing an entity stores its JSON from
            // jchrGsonService.
            String data = dataObject == null ? "" : jchrGsonService.toJson(dataObject);
            log.setData(data);

            // User, network and client fields are filled only when an HTTP request exists;
            // otherwise they stay unset.
            if (webSupport.hasHttpRequest()) {
                log.setUserId(sessionAttributeSupport.getCurrentUserId());
                log.setUsername(readUsername());
                log.setUserChiName(sessionAttributeSupport.getCurrentUserChiName());
                log.setUserLevel(sessionAttributeSupport.getCurrentUserLevel());
                log.setSessionId(webSupport.getSessionId());
                log.setIp(webSupport.getIpAddress());
                // Host and port are the server side of the connection, not the client's.
                log.setHost(requestGlobals.getHTTPServletRequest().getLocalAddr());
                log.setPort(request.getLocalPort());
                setClientInfo(log);
            }
            session.saveOrUpdate(log);
            tx.commit();
        }
        catch(Exception ex) {
            if (tx != null) {
                tx.rollback();
            }
        }
        finally {
            // Closed on every path, because a session opened here is not managed by the request.
            if (session != null) {
                session.close();
            }
        }

    }

    /**
     * The logged-in username comes first; the cookie is used only when the session has none.
     */
    private String readUsername(){
        String username = sessionAttributeSupport.getCurrentUsername();
        return username == null ? readUsernameFromCookie() : username;
    }

    /**
     * A trailing "*" marks a name read from the cookie rather than from the session, e.g. cookie
     * "admin" is logged as "admin*"; no cookie gives null.
     */
    private String readUsernameFromCookie(){
        String v = cookies.readCookieValue("username");
        return v == null ? null : v + "*";
    }

    /**
     * Parses the raw User-Agent header with UserAgentUtils and stores the header plus its device,
     * OS and browser names; the trailing comments show sample values.
     */
    private void setClientInfo(Log log) {
        String userAgentHeader = request.getHeader("User-Agent");
        UserAgent userAgent = UserAgent.parseUserAgentString(userAgentHeader);
        log.setUserAgent(userAgentHeader);
        log.setDeviceType(userAgent.getOperatingSystem().getDeviceType().getName()); //DeviceType.COMPUTER
        log.setOsGroup(userAgent.getOperatingSystem().getGroup().getName()); //OperatingSystemGroup.WINDOWS
        log.setOsName(userAgent.getOperatingSystem().getName()); //OperatingSystem.WINDOWS_10
        log.setBrowserType(userAgent.getBrowser().getBrowserType().getName()); //BrowserType.WEB_BROWSER
        log.setBrowserGroup(userAgent.getBrowser().getGroup().getName()); //Browser.CHROME
        log.setBrowserName(userAgent.getBrowser().getName());
        // An unrecognised browser yields no version, which is stored as null rather than throwing.
        Version browserVersion = userAgent.getBrowserVersion();
        log.setBrowserFullVersion(browserVersion == null ? null :browserVersion.getVersion()); //58.0.3029.96
    }

    /**
     * Uses the same own-session pattern as log(), but with no company, user, request or data
     * fields, so it works outside any request.
     */
    @Override
    public void logSystem(String category, String description){
        Session session = null;
        Transaction tx = null;
        try {
            session = hibernateSessionSource.getSessionFactory().openSession();
            tx = session.beginTransaction();
            Log log = new Log();
            log.setCompanyId(null);
            log.setTime(new Date());
            log.setCategory(category);
            log.setDescription(description);
            session.saveOrUpdate(log);
            tx.commit();
        }
        catch(Exception ex) {
            if (tx != null) {
                tx.rollback();
            }
        }
        finally {
            if (session != null) {
                session.close();
            }
        }
    }
}
