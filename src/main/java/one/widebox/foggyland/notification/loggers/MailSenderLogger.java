/*
 * Hooks called around each mail delivery: once before sending, then once after, either with the
 * failure cause or without one on success.
 */
package one.widebox.foggyland.notification.loggers;

import java.util.List;

public interface MailSenderLogger {

	void beginSending(String subject, String content, List<String> toList, List<String> ccList, List<String> bccList);

	void afterSending(String subject, String content, List<String> toList, List<String> ccList, List<String> bccList);

	void afterSending(String subject, String content, List<String> toList, List<String> ccList, List<String> bccList, Throwable t);
}
