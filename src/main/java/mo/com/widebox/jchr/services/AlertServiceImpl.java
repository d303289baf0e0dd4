/*
 * Mails operational messages in the background to a fixed list of recipients. Both public entry
 * points go through sendEmail, which builds the subject from an application name prefix, the level
 * word and the current time formatted by StringHelper. It then appends the server's host name and
 * address to the body. The host lookup runs on every send, and a failed lookup never stops the
 * mail from going out.
 */
package mo.com.widebox.jchr.services;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.List;

import mo.com.widebox.jchr.internal.StringHelper;

import one.widebox.foggyland.notification.MailSender;
import one.widebox.foggyland.tapestry5.services.TimeSupport;

import org.apache.tapestry5.ioc.annotations.Inject;

public class AlertServiceImpl implements AlertService {

    private static final String APP_NAME = "hrportal.example";
    private static final List<String> TO_LIST =
            Arrays.asList("recipient.one@mail.example", "recipient.two@mail.example", "devteam@mail.example");
    @Inject
    private MailSender mailSender;
    @Inject
    private TimeSupport timeSupport;

    /**
     * If the local host cannot be resolved, the stack trace is printed and an empty suffix is
     * returned, so the body is sent without server details.
     */
    private String getServerInfo() {
        try {
            InetAddress host = InetAddress.getLocalHost();
            String hostName = host.getHostName();
            String hostAddress = host.getHostAddress();

            return new StringBuilder("<br/>Server: ").append(hostName).append(",  ").
                    append(hostAddress).toString();
        }
        catch (UnknownHostException e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public void sendNotificationEmail(String text) {
        sendEmail(text, "Notification");
    }

    @Override
    public void sendAlertEmail(String text) {
        sendEmail(text, "Alert");
    }

    /**
     * The subject is the prefix, level and time joined by single spaces. sendInBackground receives
     * the body with the server info already appended.
     */
    public void sendEmail(String text, String level) {
        String time = StringHelper.formatDateAndTime(timeSupport.getCurrentTime());
        mailSender.sendInBackground(new StringBuilder(APP_NAME).append(" ").append(level).append(" ").append(time).toString(),
                text + getServerInfo(), TO_LIST);
    }
}
