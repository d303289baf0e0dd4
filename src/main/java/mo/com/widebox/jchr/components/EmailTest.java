/*
 * Sends a test mail built from the recipient, subject and content typed into the form, then shows
 * an info alert once the send call has returned without throwing.
 */
package mo.com.widebox.jchr.components;

import one.widebox.foggyland.notification.MailSender;

import org.apache.tapestry5.alerts.AlertManager;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.hibernate.annotations.CommitAfter;
import org.apache.tapestry5.ioc.annotations.Inject;

public class EmailTest extends BaseComponent {


    @Inject
    private AlertManager alertManager;
    @Inject
    private MailSender mailSender;
    @Property
    private String recipient;
    @Property
    private String mailSubject;
    @Property
    private String mailContent;

    @CommitAfter
    public void onSuccess() {
        mailSender.send(mailSubject, mailContent, recipient);
        alertManager.info("testing email sent.");
    }

}
