/*
 * Declares recording of a sent mail by subject, content and recipients.
 */
package mo.com.widebox.jchr.services.loggers;

import java.util.List;

public interface MailLogger {
    void log(String subject, String content, List<String> recipientList);
}
