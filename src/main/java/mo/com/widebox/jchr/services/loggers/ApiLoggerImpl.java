/*
 * Records API calls as ApiLog rows and reads them back through the shared Dao. log() stamps the
 * current time, the given company id and, when one exists, the caller's IP. Tapestry's
 * @CommitAfter commits the save once the method returns. listApiLog() is a plain criteria query
 * with no transaction of its own.
 */
package mo.com.widebox.jchr.services.loggers;

import java.util.Date;
import java.util.List;

import mo.com.widebox.jchr.entities.ApiLog;

import one.widebox.foggyland.tapestry5.hibernate.services.Dao;
import one.widebox.privonor.tapestry5.services.WebSupport;

import org.apache.tapestry5.hibernate.annotations.CommitAfter;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.tapestry5.services.Cookies;
import org.apache.tapestry5.services.Request;
import org.apache.tapestry5.services.RequestGlobals;
import org.hibernate.criterion.Criterion;

public class ApiLoggerImpl implements ApiLogger{
    @Inject
    private Dao dao;

    @Inject
    private Request request;

    @Inject
    private RequestGlobals requestGlobals;

    @Inject
    private WebSupport webSupport;

    @Inject
    private Cookies cookies;

    @Override
    public List<ApiLog> listApiLog(List<? extends Criterion> criterions){
        // The criteria go unchanged to the Dao, so the caller chooses both filtering and ordering.
        return dao.list(ApiLog.class, criterions);
    }

    @Override
    @CommitAfter
    public void log(Long companyId){
        ApiLog log = new ApiLog();
        log.setTime(new Date());
        log.setCompanyId(companyId);
        // Calls made outside an HTTP request, such as background jobs, are still logged, but with
        // no IP.
        if (webSupport.hasHttpRequest()) {
            log.setIp(webSupport.getIpAddress());
        }
        dao.saveOrUpdate(log);
    }
}
