/*
 * Declares the API call log: querying stored ApiLog rows by Hibernate criteria, and recording one
 * call per company.
 */
package mo.com.widebox.jchr.services.loggers;

import java.util.List;

import mo.com.widebox.jchr.entities.ApiLog;

import org.apache.tapestry5.hibernate.annotations.CommitAfter;
import org.hibernate.criterion.Criterion;

public interface ApiLogger {
    List<ApiLog> listApiLog(List<? extends Criterion> criterions);

    @CommitAfter
    void log(Long companyId);

}
