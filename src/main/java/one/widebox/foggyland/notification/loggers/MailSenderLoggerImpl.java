/*
 * Writes log entries around an outgoing mail: a begin line before sending, then either a success
 * line with a mail record or an error line. Each application log entry uses the category email, a
 * null first argument and a summary built from the to list and subject.
 */
package one.widebox.foggyland.notification.loggers;

import java.util.List;

import javax.inject.Inject;

import mo.com.widebox.jchr.services.loggers.AppLogger;
import mo.com.widebox.jchr.services.loggers.MailLogger;

public class MailSenderLoggerImpl implements MailSenderLogger {
	@Inject
	private AppLogger appLogger;
	@Inject
	private MailLogger mailLogger;

	public void beginSending(String subject, String content, List<String> toList, List<String> ccList, List<String> bccList) {
		String info = new StringBuilder("to: ").append(toList).append(", subject: ").append(subject).toString();
		appLogger.log(null, "email", new StringBuilder("send begin - ").append(info).toString());
	}

	public void afterSending(String subject, String content, List<String> toList, List<String> ccList, List<String> bccList) {
		String info = new StringBuilder("to: ").append(toList).append(", subject: ").append(subject).toString();
		// Only the success path stores the subject, content and to list in the mail log; the begin
		// and error paths write to the application log alone.
		mailLogger.log(subject, content, toList);
		appLogger.log(null, "email", new StringBuilder("send end - ").append(info).toString());

	}

	public void afterSending(String subject, String content, List<String> toList, List<String> ccList, List<String> bccList, Throwable t) {
		String info = new StringBuilder("to: ").append(toList).append(", subject: ").append(subject).toString();
		// The Throwable is appended through its toString, so its class and message are logged but
		// not its stack trace.
		appLogger.log(null, "email", new StringBuilder("send error - ").append(info)
			.append("\r\n").append("error msg: ").append(t).toString());
	}

}
