/*
 * Both entry points run through one deliver method, which logs the attempt, hands the message to
 * the SMTP client and logs the outcome. The background variant runs that same path on the injected
 * ParallelExecutor, so its caller returns at once. Cc and bcc play no part here.
 */
package one.widebox.foggyland.notification;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import one.widebox.foggyland.notification.loggers.MailSenderLogger;

import org.apache.tapestry5.ioc.Invokable;
import org.apache.tapestry5.ioc.services.ParallelExecutor;

public class MailSenderImpl implements MailSender {

	/**
	 * Shared empty list passed as cc and bcc to every logger call.
	 */
	private static final List<String> NONE = Collections.emptyList();

	private final ParallelExecutor executor;
	private final SmtpClient smtpClient;
	private final MailSenderLogger logger;

	public MailSenderImpl(ParallelExecutor executor, SmtpClient smtpClient, MailSenderLogger logger) {
		this.executor = executor;
		this.smtpClient = smtpClient;
		this.logger = logger;
	}

	public void send(String subject, String content, String recipient) {
		deliver(subject, content, Arrays.asList(recipient));
	}

	public void sendInBackground(final String subject, final String content, final List<String> toList) {
		executor.invoke(new Invokable<Void>() {
			public Void invoke() {
				deliver(subject, content, toList);
				return null;
			}
		});
	}

	private void deliver(String subject, String content, List<String> toList) {
		logger.beginSending(subject, content, toList, NONE, NONE);
		try {
			smtpClient.send(subject, content, toList);
		} catch (Exception e) {
			// The failure is logged with its cause before being rethrown unchecked, so the success
			// log below is reached only when send returned normally.
			logger.afterSending(subject, content, toList, NONE, NONE, e);
			throw new RuntimeException(e);
		}
		logger.afterSending(subject, content, toList, NONE, NONE);
	}
}
