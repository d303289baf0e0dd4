/*
 * Sends one message with the given subject and body to all listed addresses.
 */
package one.widebox.foggyland.notification;

import java.util.List;

import javax.mail.MessagingException;

public interface SmtpClient {

	void send(String subject, String content, List<String> toList) throws MessagingException;
}
