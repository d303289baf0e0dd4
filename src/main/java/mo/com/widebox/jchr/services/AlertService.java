/*
 * Contract for mailing a text at either notification or alert level.
 */
package mo.com.widebox.jchr.services;

public interface AlertService {
    void sendNotificationEmail(String text);

    void sendAlertEmail(String text);
}
