/*
 * Stores one MailLog row per sent mail in its own Hibernate session and transaction, so the record
 * commits independently of the caller. It stamps the send time and joins the recipients into one
 * string. Any failure is rolled back and swallowed, so mail sending is never interrupted by
 * logging.
 */
package mo.com.widebox.jchr.services.loggers;

import java.util.Date;
import java.util.List;

import mo.com.widebox.jchr.entities.MailLog;

import org.apache.commons.lang.StringUtils;
import org.apache.tapestry5.hibernate.HibernateSessionSource;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.hibernate.Session;
import org.hibernate.Transaction;

public class MailLoggerImpl implements MailLogger{
    @Inject
    private HibernateSessionSource hibernateSessionSource;

    @Override
    public void log(String subject, String content, List<String> recipientList) {
        Session session = null;
        Transaction tx = null;
        try {
            session = hibernateSessionSource.getSessionFactory().openSession();
            tx = session.beginTransaction();
            MailLog log = new MailLog();
            log.setSendTime(new Date());
            // Recipients become one comma-separated string, e.g. ["a", "b"] becomes "a, b". A null
            // list throws here, so nothing is saved.
            log.setRecipient(StringUtils.join(recipientList.iterator(), ", "));
            log.setMailSubject(subject);
            log.setMailContent(content);
            session.saveOrUpdate(log);
            tx.commit();
        }
        catch(Exception ex) {
            if (tx != null) {
                tx.rollback();
            }
        }
        finally {
            // Always closed, because this session is opened here and not managed by the request.
            if (session != null) {
                session.close();
            }
        }

    }
}
