/*
 * Builds one JavaMail session from the host, port and credential settings at construction. Each
 * send call then becomes a UTF-8 HTML MIME message from the fixed sender to all recipients. A
 * non-blank username both turns authentication on and decides whether the transport gets the
 * credentials.
 */
package one.widebox.foggyland.notification;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.apache.commons.lang.StringUtils;

public class SmtpClientImpl implements SmtpClient {

	private final String fromEmail;
	private final String fromName;
	private final String username;
	private final String password;
	private final Session session;

	public SmtpClientImpl(String host, Integer port, String fromEmail, String fromName, String username, String password, boolean debug) {
		this.fromEmail = fromEmail;
		this.fromName = fromName;
		this.username = username;
		this.password = password;
		Properties props = new Properties();
		// A null host or port leaves that property unset, so JavaMail's own defaults apply.
		if (host != null) {
			props.put("mail.smtp.host", host);
		}
		if (port != null) {
			props.put("mail.smtp.port", String.valueOf(port));
		}
		props.put("mail.smtp.auth", String.valueOf(StringUtils.isNotBlank(username)));
		// STARTTLS is enabled for every session, whatever the other settings are.
		props.put("mail.smtp.starttls.enable", "true");
		session = Session.getInstance(props);
		session.setDebug(debug);
	}

	public void send(String subject, String content, List<String> toList) throws MessagingException {
		MimeMessage message = new MimeMessage(session);
		try {
			message.setFrom(new InternetAddress(fromEmail, fromName, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			throw new MessagingException(e.getMessage(), e);
		}
		// Recipients are joined with commas and parsed again, so one entry holding several
		// comma-separated addresses becomes several recipients; a malformed address throws here as
		// a MessagingException.
		message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(StringUtils.join(toList, ",")));
		message.setSubject(subject, "UTF-8");
		message.setContent(content, "text/html; charset=UTF-8");
		if (StringUtils.isNotBlank(username)) {
			Transport.send(message, username, password);
		} else {
			Transport.send(message);
		}
	}
}
